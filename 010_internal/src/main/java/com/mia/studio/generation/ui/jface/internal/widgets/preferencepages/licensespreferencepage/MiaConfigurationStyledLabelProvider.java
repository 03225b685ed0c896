/*
 * Renders each configuration row as styled text plus the plain provider's icon. The name is bold
 * when it matches the running scriptor's edition and distribution. A gray suffix in the license
 * font follows it. The suffix reflects the row's checked state, whether it is current, whether it
 * is community or lacks a token, and, for the current non-community row, the key supplier and
 * remaining days from the scriptor's connection.
 */
package com.mia.studio.generation.ui.jface.internal.widgets.preferencepages.licensespreferencepage;

import com.mia.common.util.Strings;
import com.mia.core.lm.MiaConfiguration;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationViewUtils;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.TableItem;

public class MiaConfigurationStyledLabelProvider extends StyledCellLabelProvider {

    /**
     * This provider supplies the name and the image; the class only adds styling and suffixes.
     */
    private final ILabelProvider fBasicProvider;

    /**
     * Creates a styled label provider wrapping the given basic label provider.
     */
    public MiaConfigurationStyledLabelProvider(ILabelProvider provider) {
        fBasicProvider = provider;
    }

    @Override
    public void update(ViewerCell cell) {

        final MiaConfiguration element = (MiaConfiguration) cell.getElement();
        // The checked state is read from the SWT item, so the viewer must be refreshed after
        // checks change for the suffix to follow.
        final boolean checked = ((TableItem) cell.getViewerRow().getItem()).getChecked();
        String used = "";
        String provider = "";
        int daysLeft = 0;

        // Any exception while querying the scriptor is logged, and the row keeps whatever was set
        // before it. By default that means not current, no supplier and zero days.
        try {
            if (element.getEdition().equalsIgnoreCase(
                    (IScriptorFactory.INSTANCE.getScriptor().getEdition().getEdition().getName()))
                    && element.getDistribution().equalsIgnoreCase(
                            IScriptorFactory.INSTANCE.getScriptor().getEdition().getDistribution().getName()))
                used = " (current)";
            provider = IScriptorFactory.INSTANCE.getScriptor().getConnection().getElectedLicenseKeySupplier();
            daysLeft = IScriptorFactory.INSTANCE.getScriptor().getConnection().getDaysLeft();
        } catch (Exception e) {
            MiaStudioLogger.logError(e.getMessage(), GenerationUiJfacePlugin.getDefault());
        }

        final StyledString text = new StyledString();

        if (!Strings.isEmpty(used)) {
            final Font currentFont = cell.getFont();
            text.append(fBasicProvider.getText(element), new Styler() {
                @Override
                public void applyStyles(TextStyle textStyle) {
                    textStyle.font = GenerationViewUtils.getBoldFont(currentFont);
                }
            });
        } else
            text.append(fBasicProvider.getText(element));

        String addinText = "";

        // A current but unchecked row gets "(current)", and a checked row that is not current gets
        // "(next startup)". A row that is both checked and current, or neither, gets nothing here.
        if (!checked && !Strings.isEmpty(used))
            addinText += used;

        else if (checked && Strings.isEmpty(used))
            addinText += " (next startup)";

        if (element.isCommunity()) {
            addinText += " - embedded";
            if (element.isArchitect())
                addinText += " (default)";
        } else if (!element.getHasToken())
            addinText += MessageFormat.format(" - coming with {0}", element.getParentConfigurations().toArray());

        if (!Strings.isEmpty(used) && !Strings.isEmpty(provider) && !element.isCommunity()) {

            addinText += MessageFormat.format(" - from {0}", provider);
            // The days left are shown only when fewer than 365 remain, and String.valueOf passes
            // them to MessageFormat as plain digits.
            if (daysLeft < 365)
                addinText += MessageFormat.format(" - {0} days left", String.valueOf(daysLeft));

        }

        text.append(addinText, new Styler() {
            @Override
            public void applyStyles(TextStyle textStyle) {
                final Color grayColor = getViewer().getControl().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
                textStyle.foreground = grayColor;
                textStyle.font = GenerationViewUtils.getFontExtraLicenseInformations();

            }
        });

        cell.setText(text.getString());
        // The style ranges come from the StyledString, so the bold name and the gray suffix each
        // keep their own styling.
        cell.setStyleRanges(text.getStyleRanges());
        cell.setImage(fBasicProvider.getImage(element));

    }
}
