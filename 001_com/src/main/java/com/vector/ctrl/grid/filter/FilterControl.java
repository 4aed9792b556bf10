/*
 * Builds the filter input: a single-line Text with a delete icon on its right, inside a two-column
 * white composite without margins or spacing. The icon is laid out only while real filter text is
 * present. A TextControlHint shows "<Filter>" while the field is empty, and setMessage can add a
 * FormText banner spanning both columns below the field. create must run before the other methods
 * because it creates text and grayTextBehavior.
 */
package com.vector.ctrl.grid.filter;

import com.vector.cfg.gui.common.color.EDefaultColor;
import com.vector.cfg.gui.core.image.service.IImageService;
import com.vector.cfg.gui.core.image.service.specification.EGeneral;
import com.vector.ctrl.grid.TextControlHint;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormText;

public class FilterControl {
  public static final String EMPTY_FILTER_GRAY_TEXT = "<Filter>";

  private Text text;
  private TextControlHint grayTextBehavior;

  public Text getText() {
    return text;
  }

  public TextControlHint getGrayTextBehavior() {
    return grayTextBehavior;
  }

  public Composite create(Composite parent, boolean bordered) {
    final Composite filterComposite = new Composite(parent, bordered ? SWT.BORDER : SWT.NONE);
    filterComposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
    final GridLayout gridLayout = new GridLayout(2, false);
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 0;
    filterComposite.setLayout(gridLayout);
    text = new Text(filterComposite, SWT.SINGLE);
    text.setBackground(filterComposite.getBackground());
    text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    Label deleteFilterText = new Label(filterComposite, SWT.NONE);
    deleteFilterText.setBackground(filterComposite.getBackground());
    GridData data = new GridData(SWT.END, SWT.CENTER, false, false);
    deleteFilterText.setLayoutData(data);
    deleteFilterText.setImage(IImageService.getInstance().getImage(EGeneral.DELETE_GRAY));
    deleteFilterText.setToolTipText("Delete filter");
    deleteFilterText.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseDown(MouseEvent e) {
        clear();
      }
    });

    // Keeps exclude equal to the opposite of isCurrentlyFiltering and lays out again only when
    // that value changes. Example: typing "abc" makes filtering true and exclude false, so the
    // icon appears.
    Listener setVisibleListener = event -> {
      if (data.exclude == isCurrentlyFiltering()) {
        data.exclude = !data.exclude;
        filterComposite.layout(true);
      }
    };
    // Sets the initial state before the hint helper exists. This works because the text is still
    // empty, so isCurrentlyFiltering returns before it reads grayTextBehavior.
    setVisibleListener.handleEvent(null);
    text.addListener(SWT.Modify, setVisibleListener);

    grayTextBehavior = new TextControlHint(text, text::getText, text::setText, EMPTY_FILTER_GRAY_TEXT);
    return filterComposite;
  }

  public void clear() {
    text.setText("");
    // After the text is emptied, the existing hint is passed back to the hint helper, and any
    // message banner is removed.
    grayTextBehavior.setHint(grayTextBehavior.getHint());
    setMessage(null);
  }

  public boolean isCurrentlyFiltering() {
    final String filterText = text.getText().trim();
    // Whitespace-only text and text equal to the hint both count as not filtering.
    return !filterText.isEmpty() && !filterText.equals(grayTextBehavior.getHint());
  }

  private FormText formText;

  /**
   * Any earlier banner is disposed first, and a null builder only removes it. The grandparent is
   * laid out because the banner changes the size of the text's parent composite.
   */
  public void setMessage(@Nullable Consumer<FormText> formTextBuilder) {
    if (formText != null) {
      formText.dispose();
      formText = null;
    }
    if (formTextBuilder != null) {
      formText = new FormText(text.getParent(), SWT.NO_FOCUS);
      formText.setBackground(EDefaultColor.MESSAGE_BANNER_COLOR.getColor());
      formText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
      formTextBuilder.accept(formText);
    }
    text.getParent().getParent().layout();
  }
}
