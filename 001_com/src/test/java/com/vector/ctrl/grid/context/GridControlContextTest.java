/*
 * Checks that a grid built without a data source refuses to be created, and that the context
 * refuses a null data source with its own message.
 */
package com.vector.ctrl.grid.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;

import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.junit.jupiter.api.Test;

import com.vector.ctrl.grid.GridControl;
import com.vector.ctrl.grid.GridControlBuilder;
import com.vector.ctrl.grid.schema.BaseConvenienceProvider;
import com.vector.ctrl.grid.schema.DataSchemaBuilder;
import com.vector.ctrl.grid.schema.TableSchemaBuilder;

class GridControlContextTest {

    /** G2: a grid or a context without a data source is refused with a message. */
    @Test
    void g2MissingDataSourceRefused() {
        TableSchemaBuilder<String> tableBuilder = new TableSchemaBuilder<>();
        DataSchemaBuilder<String> dataBuilder = new DataSchemaBuilder<>();
        dataBuilder.associateProviderSet(tableBuilder.addColumn("Name"), new BaseConvenienceProvider<>());
        GridControl<String> grid = new GridControlBuilder<String>().table()
                .schema(tableBuilder.build(dataBuilder.build())).build();
        // No data source was set on the builder; the null parent and toolkit are passed only to
        // reach the check.
        assertThrows(IllegalStateException.class, () -> grid.create(null, null));

        // Apart from the list data provider, every constructor argument is null, and the test
        // expects the refusal to name the data source.
        NullPointerException refused = assertThrows(NullPointerException.class,
                () -> new GridControlContext<String>(new ListDataProvider<>(new ArrayList<>(), null), null, null,
                        null, null, null, null, null, null));
        assertEquals("Data source must not be null.", refused.getMessage());
    }
}
