package com.vector.ctrl.example;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

import com.vector.ctrl.assistant.IAssistant;
import com.vector.ctrl.assistant.IAssistantPageSpecification;
import com.vector.ctrl.grid.GridControl;
import com.vector.ctrl.grid.GridControlBuilder;
import com.vector.ctrl.grid.data.DataSource;
import com.vector.ctrl.grid.schema.BaseConvenienceProvider;
import com.vector.ctrl.grid.schema.DataSchemaBuilder;
import com.vector.ctrl.grid.schema.TableSchemaBuilder;

/**
 * Does the host's part that Eclipse does for the two plug-ins: the OSGi framework installs and starts every bundle
 * on the class path, so both Activators are started. Then shows a grid and opens an assistant from a button.
 */
public class Example {

    /** A sample row. */
    record Item(String name, int size) {
    }

    public static void main(String[] args) throws Exception {
        // Created first, so that this thread is the UI thread when a bundle asks for Display.getDefault().
        Display display = new Display();
        Framework framework = startFramework();

        // As the workbench does: the shell and its event loop run with the display's data-binding realm as the
        // default, which the assistant's file and folder inputs bind in.
        runInRealm(display, () -> {
            Shell shell = new Shell(display);
            shell.setText("Example");
            FormToolkit toolkit = new FormToolkit(display);

            TableSchemaBuilder<Item> table = new TableSchemaBuilder<>();
            DataSchemaBuilder<Item> data = new DataSchemaBuilder<>();
            data.associateProviderSet(table.addColumn("Name"), column(Item::name));
            data.associateProviderSet(table.addColumn("Size"), column(Item::size));
            GridControl<Item> grid = new GridControlBuilder<Item>().table().schema(table.build(data.build())).build();
            grid.setDataSource(
                    new DataSource<>(List.of(new Item("alpha", 3), new Item("beta", 14), new Item("gamma", 7))));
            grid.create(shell, toolkit);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(grid.getControl());

            Button button = new Button(shell, SWT.PUSH);
            button.setText("New item...");
            button.addListener(SWT.Selection, event -> System.out.println("Assistant result: "
                    + IAssistant.INSTANCE.<String>show(assistant -> assistant.parentShell(shell).title("New item")
                            .initialPage(Example::newItemPage))));

            GridLayoutFactory.swtDefaults().generateLayout(shell);
            shell.setSize(500, 400);
            shell.open();
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }

            grid.dispose();
            toolkit.dispose();
        });
        // As the workbench does when it closes: the plug-ins' dialog settings are saved. Then the bundles stop
        // while the Display still exists.
        BundleContext context = framework.getBundleContext();
        context.getService(context.getServiceReference(EventAdmin.class))
                .sendEvent(new Event(UIEvents.UILifeCycle.APP_SHUTDOWN_STARTED, Map.of()));
        framework.stop();
        framework.waitForStop(0);
        display.dispose();
    }

    /** Runs the UI with the display's realm as the default realm, as the workbench does. */
    static void runInRealm(Display display, Runnable ui) {
        Realm.runWithDefault(DisplayRealm.getRealm(display), ui);
    }

    /** The assistant's one page: a name, which is the result. */
    private static void newItemPage(Composite parent, IAssistantPageSpecification<String> page) {
        AtomicReference<String> name = new AtomicReference<>("");
        page.title("New item").description("Enter the name of the new item.");
        new Label(parent, SWT.NONE).setText("Name:");
        page.text(parent, SWT.BORDER, "name", name::get, name::set, Function.identity(), Function.identity(), null);
        page.defaultGridLayout().numColumns(2).generateLayout(parent);
        page.finish(() -> monitor -> name.get());
    }

    /** A column that shows one property of the row. */
    private static BaseConvenienceProvider<Item> column(Function<Item, Object> property) {
        return new BaseConvenienceProvider<>() {
            @Override
            public Object getCellData(Item item) {
                return property.apply(item);
            }
        };
    }

    /**
     * Starts Equinox through Atomos: every jar on the class path that carries bundle headers becomes a bundle, and
     * every bundle is started. Classes still load from the class path.
     */
    static Framework startFramework() throws Exception {
        Path area = Path.of(System.getProperty("java.io.tmpdir"), "vector-ctrl-example");
        Framework framework = Atomos.newAtomos(Example::bundleHeaders).newFramework(Map.of(
                Constants.FRAMEWORK_STORAGE, area.resolve("osgi").toString(),
                Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT,
                // Where the plug-ins' state and dialog settings are kept.
                "osgi.instance.area", area.resolve("instance").toString(),
                // Errors of the bundles, e.g. an Activator that fails to start, go to the console.
                "eclipse.consoleLog", "true"));
        framework.start();
        return framework;
    }

    /**
     * Gives bundle identities to the two jars that the e4 CSS engine requires and that carry no OSGi headers.
     */
    private static Optional<Map<String, String>> bundleHeaders(String location, Map<String, String> headers) {
        Map<String, String> bundle = new HashMap<>(headers);
        bundle.put(Constants.BUNDLE_MANIFESTVERSION, "2");
        if (location.contains("batik-css-")) {
            bundle.put(Constants.BUNDLE_SYMBOLICNAME, "org.apache.batik.css");
            bundle.put(Constants.BUNDLE_VERSION, "1.17.0");
            bundle.put(Constants.EXPORT_PACKAGE, "org.apache.batik.css.parser");
        } else if (location.contains("xml-apis-ext-")) {
            bundle.put(Constants.BUNDLE_SYMBOLICNAME, "org.w3c.css.sac");
            bundle.put(Constants.BUNDLE_VERSION, "1.3.0");
            bundle.put(Constants.EXPORT_PACKAGE, "org.w3c.css.sac;version=1.3.0,org.w3c.css.sac.helpers;version=1.3.0");
        } else {
            return Optional.empty();
        }
        return Optional.of(bundle);
    }
}
