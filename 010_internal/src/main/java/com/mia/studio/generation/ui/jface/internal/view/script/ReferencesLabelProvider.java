package com.mia.studio.generation.ui.jface.internal.view.script;

import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.generation.core.util.PackageElementReference;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationViewUtils;
import com.mia.studio.generation.ui.jface.internal.viewers.ItemNode;
import com.mia.studio.generation.ui.jface.internal.viewers.pkg.ActionLabelProvider;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Image;

/**
 * This class is a label provider for the scripts view. It adds to the artifact's label a qualifier telling the kind of
 * reference, and decorates the image of recursive references.
 */
public class ReferencesLabelProvider extends ActionLabelProvider {

  /** The list of references to display in this view. */
  private IScriptReferences fReferences;

  /** Gives the hierarchy information (depth, cycles) of the displayed nodes. */
  private IHierarchyAware fHierarchy;

  /**
   * Update with new data.
   *
   * @param references
   *            the list of references.
   * @param hierarchyAware
   *            the computation engine for hierarchy.
   */
  public void updateWith(IScriptReferences references, IHierarchyAware hierarchyAware) {
    fReferences = references;
    fHierarchy = hierarchyAware;
  }

  /**
   * Updates the viewer cell.
   */
  @Override
  public void update(ViewerCell cell) {
    super.update(cell);

    addReferenceQualifier(cell);

    // If it has a cycle, decorate image with
    // a callback symbol
    if (fHierarchy.hasCycle(cell.getElement()) && (cell.getImage() != null)) {
      Image image = cell.getImage();

      // Assert there's an image decorator of this recursion status
      image = ImageUtils.getOverlayImage("com.mia.studio.generation.ui.jface", image.hashCode() + "[cycle]", //$NON-NLS-1$ //$NON-NLS-2$
          image, GenerationImageUtils.getImageDescriptor("icons/full/ovr16/recursive_co.gif"), //$NON-NLS-1$
          0);
      cell.setImage(image);
    }
  }

  /**
   * Add a qualifier before the existing label.
   *
   * @param cell
   *            the cell to decorate.
   */
  private void addReferenceQualifier(ViewerCell cell) {
    // Compute the text to be used given the type of the reference to display
    // and the level in the paths chosen by the user.
    if ((fReferences != null) && (((ItemNode) cell.getElement()).getItem() != fReferences.getElement())) {
      final String prefix = getReferenceQualifier(cell.getElement());
      final StyleRange prefixStyle = new StyleRange();
      prefixStyle.foreground = cell.getControl().getDisplay().getSystemColor(SWT.COLOR_BLUE);
      prefixStyle.start = 0;
      prefixStyle.length = prefix.length();
      prefixStyle.fontStyle = SWT.ITALIC;
      prefixStyle.font = GenerationViewUtils.getFontReferenceQualifier();

      StyleRange[] newStyles;
      final StyleRange[] styles = cell.getStyleRanges();
      if (styles == null) {
        newStyles = new StyleRange[1];
      } else {
        // Existing ranges move up one slot so the prefix range is always at index 0.
        newStyles = new StyleRange[styles.length + 1];
        System.arraycopy(styles, 0, newStyles, 1, styles.length);
      }
      newStyles[0] = prefixStyle;
      for (int i = 1; i < newStyles.length; i++) {
        // Existing ranges were computed for the unprefixed text; each start must move by the
        // prefix length, e.g. "[call] " shifts them by 7.
        newStyles[i].start += prefixStyle.length;
      }

      // Text and styles are set together so the ranges match the new, longer text.
      cell.setText(prefix + cell.getText());
      cell.setStyleRanges(newStyles);
    }
  }

  /**
   * For a reference in an hierarchical display, it gives the prefix to display depending on the path.
   *
   * @param element
   *            element to get the qualifier for.
   * @return the prefix to be displayed.
   */
  private String getReferenceQualifier(Object element) {
    String prefix;

    switch (fReferences.getType()) {
      case DeclarationOfCalled:
        prefix = "[call] "; //$NON-NLS-1$
        break;
      case ReferenceToThis:
        prefix = "[caller] "; //$NON-NLS-1$
        break;
      case ReferenceToCalled:
        // Depth 1 is a direct child of the root, which the root calls; deeper nodes are callers of
        // those called elements.
        if (fHierarchy.getDepth(element) == 1) {
          prefix = "[call] "; //$NON-NLS-1$
        } else {
          prefix = "[caller] "; //$NON-NLS-1$
        }
        break;
      case DeclarationOfThis:
        prefix = "[declaration] "; //$NON-NLS-1$
        break;
      default:
        prefix = ""; //$NON-NLS-1$
    }
    return prefix;
  }

  /** {@inheritDoc} */
  @Override
  protected Object getDisplayableObject(Object selectedObject) {
    Object obj = super.getDisplayableObject(selectedObject);
    if (obj instanceof PackageElementReference) {
      obj = ((PackageElementReference) obj).getPackageElement();
    }
    return obj;
  }
}
