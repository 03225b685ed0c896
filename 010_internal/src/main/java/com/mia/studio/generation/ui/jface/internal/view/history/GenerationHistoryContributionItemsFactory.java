package com.mia.studio.generation.ui.jface.internal.view.history;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.menus.IWorkbenchContribution;
import org.eclipse.ui.services.IServiceLocator;

/**
 * Menu factory listing the generation ids kept in the history, newest first. Each item runs the command
 * displaying the details of the selected generation.
 */
public class GenerationHistoryContributionItemsFactory extends CompoundContributionItem implements IWorkbenchContribution {

    /**
     * The service locator to use for adding the command item.
     */
    private IServiceLocator mServiceLocator;

    /**
     * The oldest generation id added.
     */
    private static String oldestGeneration;
    /**
     * The ids of the generations kept in the history, in insertion order.
     */
    private static Set<String> generationsId = Collections.synchronizedSet(new LinkedHashSet<String>());

    /**
     * Create a new instance of {@link GenerationHistoryContributionItemsFactory}
     */
    public GenerationHistoryContributionItemsFactory() {
        super();
    }

    /**
     * Create a new instance of {@link GenerationHistoryContributionItemsFactory}
     * 
     * @param id
     *            the contribution item id
     */
    public GenerationHistoryContributionItemsFactory(String id) {
        super(id);
    }

    @Override
    protected IContributionItem[] getContributionItems() {
        // The lock matches the one Collections.synchronizedSet uses internally, so adds and
        // removes from other threads cannot interleave with the copy and size read below.
        synchronized (generationsId) {
            List<String> listGenerationId = new ArrayList<String>(generationsId);
            // The set keeps insertion order, so reversing the copy lists the newest generation
            // first.
            Collections.reverse(listGenerationId);
            IContributionItem[] items = new IContributionItem[generationsId.size()];

            int indx = 0;
            for (String generationId : listGenerationId) {

                HashMap<String, String> params = new HashMap<String, String>();

                CommandContributionItemParameter contributionParameter;

                // All items run the same command, and only the generationid parameter tells them
                // apart.
                contributionParameter = new CommandContributionItemParameter(mServiceLocator, null,
                        "com.mia.studio.generation.ui.jface.commands.displayselectedgenerationdetails", //$NON-NLS-1$
                        CommandContributionItem.STYLE_PUSH);
                params.put("generationid", generationId); //$NON-NLS-1$
                contributionParameter.parameters = params;

                contributionParameter.label = generationId;
                contributionParameter.visibleEnabled = true;
                items[indx++] = new CommandContributionItem(contributionParameter);
            }
            return items;
        }
    }

    @Override
    public void initialize(IServiceLocator serviceLocator) {
        mServiceLocator = serviceLocator;
    }

    /**
     * Adding an id already present keeps its original position. When the size goes over
     * historyStackCapacity, the first id in iteration order is dropped. With capacity 3 and ids a,
     * b, c, adding d removes a.
     */
    public static void addGenerationId(String generationId, int historyStackCapacity) {
        generationsId.add(generationId);
        // Read before the trim, so after an eviction this still names the id that was just
        // removed.
        oldestGeneration = generationsId.iterator().next();
        if (generationsId.size() > historyStackCapacity) {
            generationsId.remove(getOldestGeneration());
        }
    }

    public static void removeGenerationId(String generationId) {
        generationsId.remove(generationId);
    }

    /**
     * Returns true only when two or more ids are kept. A single generation gives no other one to
     * switch to.
     */
    public static boolean hasHistoryItems() {
        if (generationsId.size() > 1) {
            return true;
        } else {
            return false;
        }
    }

    public static void clearGenerationHistory() {
        generationsId.clear();
    }

    /**
     * @return the oldestGeneration
     */
    public static String getOldestGeneration() {
        return oldestGeneration;
    }

}
