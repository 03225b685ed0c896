package com.mia.studio.generation.ui.jface.internal.propertypage;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.TypeKind;

/**
 * Macro properties.
 */
public final class MacroPropertyPage extends AbstractActionPropertyPage {
  /**
   * Page for a new macro with no package or category yet.
   */
  public MacroPropertyPage() {
    this(null, null);
  }

  /**
   * Creates a macro property page for an existing action.
   * 
   * @see MOFAction
   */
  public MacroPropertyPage(MOFAction anAction) {
    super(anAction);
  }

  /**
   * Creates a macro property page for a macro that will be created in aPackage
   * 
   * @param aPackage     the package that will contain the new macro
   * @param category     the category of the new macro
   */
  public MacroPropertyPage(scriptor.generic.kernel.Package aPackage, Category category) {
    super("Macro", aPackage, category);
  }

  /**
   * A macro with no return type set reports STRING, so callers never get null from this page.
   */
  @Override
  public TypeKind getReturnType() {
    TypeKind returnType = super.getReturnType();
    if (returnType == null) {
      returnType = TypeKind.PrimitiveType.STRING;
    }
    return returnType;
  }
}
