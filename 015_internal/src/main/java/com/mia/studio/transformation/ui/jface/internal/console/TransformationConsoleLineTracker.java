/*
 * Console line tracker for transformation launches. It turns lines such as at <kind> "<path>" into
 * hyperlinks that open the matching project element in an editor. init loads the launched
 * Scenario. For each matching line, lineAppended attaches a new PathHyperlink to the quoted text
 * and prepends that line's kind and path to every link in the current run. Each link therefore
 * lists the later lines first and its own line last. A non-matching line ends the run. On
 * activation, a link resolves a slice of its list against the scenario's project.
 */
package com.mia.studio.transformation.ui.jface.internal.console;

import com.mia.common.Resolvable;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.transformation.artefact.metamodel.MSTransformationArtefact;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.core.internal.launch.TransformationLaunchHelper;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.editor.ITransformationEditorHelper;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.debug.ui.console.IConsole;
import org.eclipse.debug.ui.console.IConsoleLineTracker;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.console.IHyperlink;

import scriptor.trans.rules.ProjectUnit;
import scriptor.trans.rules.Rule;
import scriptor.trans.rules.RuleSet;
import scriptor.trans.rules.Scenario;
import scriptor.trans.rules.Service;
import scriptor.trans.rules.ServiceSet;

public class TransformationConsoleLineTracker implements  IConsoleLineTracker{
	
	private class PathHyperlink implements IHyperlink {
		
		private final List<String> fLinkTypes;
		private final List<String> fLinkPaths;	
		
		public PathHyperlink(){
			fLinkTypes = new ArrayList<String>();
			fLinkPaths = new ArrayList<String>();;
		}
		
		public void linkEntered() {
			//nothing to do
		}

		public void linkExited() {
			//nothing to do
		}

		public void linkActivated() {
			// The last index holds the link's own line; lower indices hold lines printed after it.
			int lastElementIndex = fLinkPaths.size()-1;
			if (lastElementIndex > -1){
				String kind = fLinkTypes.get(lastElementIndex);
				//Find more convenient element
				if (lastElementIndex > 0 && ("Action".equals(kind) || "Query".equals(kind))){
					// An Action or Query line steps back to the entry before it, when there is
					// one.
					lastElementIndex = lastElementIndex-1;
					kind = fLinkTypes.get(lastElementIndex);
				}
				// Example: with a rule line followed by a rule-set line "rs", the rule's link
				// holds [rs, r1]. findFirstElement gives 0, so paths are [rs, r1], the unit is
				// looked up by "rs", and the rule is resolved inside it.
				int firstElementIndex = findFirstElement(kind, lastElementIndex);
					
				String[] paths = new String[lastElementIndex - firstElementIndex+1];
				for (int i = 0; i < paths.length; i++) {
					paths[i] = fLinkPaths.get(firstElementIndex+i);
				}
				// The unit is looked up by the path at the first index, which is the enclosing set
				// or the scenario entry.
				ProjectUnit unit = getScenario().getProject().getUnit(fLinkPaths.get(firstElementIndex));
				Resolvable element;
				// A single path means the line itself names a unit, which is opened directly.
				if (paths.length == 1){
					element = unit;
				}
				else{
					element = TransformationViewHelper.findElement(unit, kind, paths);
				}
				if (element != null) {
					ITransformationEditorHelper.INSTANCE.openEditorFor(element);
				}
			}
		}

		private int findFirstElement(String kind, int lastElementIndex) {
			int result = 0;
			List<String> expectedKind = new ArrayList<String>();
			if(Rule.kind().equals(kind)){
				expectedKind.add(RuleSet.kind());
			}
			else if(Service.kind().equals(kind)){
				expectedKind.add(RuleSet.kind());
				expectedKind.add(ServiceSet.kind());
			}
			else if(RuleSet.kind().equals(kind) || ServiceSet.kind().equals(kind)||Scenario.kind().equals(kind) ){
				result = lastElementIndex;
			}
			if (!expectedKind.isEmpty()){
				// Walks toward later lines to find the nearest enclosing set. The loop stops at
				// index 1, so if nothing matches, the result stays 0.
				for (int i = lastElementIndex-1; i>0; i--){
					if (expectedKind.contains(fLinkTypes.get(i))){
						result = i;
						break;
					}
				}
			}
			return result;
		}

		public List<String> getPaths() {
			return fLinkPaths;
		}
		
		public List<String> getTypes() {
			return fLinkTypes;
		}
	}
	
	private final Pattern fAtPattern;
	private final List<PathHyperlink> fPathLinks;
	private IConsole fConsole;
	private Scenario fScenario;
	
	public TransformationConsoleLineTracker(){
		fPathLinks = new ArrayList<PathHyperlink>();
		// Group 1 is the kind, group 2 the quoted path, and an optional :digits suffix may follow.
		// The link covers only the path, without its quotes.
		fAtPattern = Pattern.compile("^\\s*at\\s*([^\"]+)\\s*\"([^\"]+)\"(:\\d+)?$");
	}
	
	public void init(IConsole console) {
		fConsole = console;		
			try {
				// Any failure here, including a unit that is not a Scenario, leaves fScenario
				// null, which turns lineAppended into a no-op.
				MSTransformationArtefact artifact = TransformationLaunchHelper.getArtefact(console.getProcess().getLaunch().getLaunchConfiguration());
				fScenario = (Scenario)TransformationViewHelper.loadProjectUnit(IScriptorFactory.INSTANCE.getScriptor(),artifact);
			}catch (Exception ex){
				DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), ex.getMessage());
			}
	}
	
	private void clearPaths(){
		fPathLinks.clear();
	}

	public void lineAppended(IRegion line) {		
		if (fScenario != null){
			int offset = line.getOffset();
			int length = line.getLength();	
			String text;
			try {
				text = fConsole.getDocument().get(offset, length);		
				Matcher matcher = fAtPattern.matcher(text);
				if (matcher.matches()) {
					String kind = matcher.group(1).trim();
					String path = matcher.group(2);
					// The new link is registered in fPathLinks before the update, so its own kind
					// and path become the last entries of its lists.
					fConsole.addLink(newPathHyperlink(), offset + matcher.start(2),
							matcher.end(2) - matcher.start(2));
					updatePathHyperlinks(kind, path);
				} else {
					// A non-matching line stops the earlier links from collecting more entries;
					// links already attached keep the lists gathered so far.
					clearPaths();
				}
			} catch (BadLocationException ex) {
				DebugUtils.debug(TransformationUiJfacePlugin.getDefault(), ex.getMessage());
			}			
		}
	}
	
	private void updatePathHyperlinks(String kind, String path) {
		for (PathHyperlink hyperlink : fPathLinks) {
			hyperlink.getPaths().add(0, path);
			hyperlink.getTypes().add(0, kind);
		}
	}
	
	private PathHyperlink newPathHyperlink() {
		PathHyperlink hyperlink = new PathHyperlink();
		fPathLinks.add(hyperlink);
		return hyperlink;
	}

	public void dispose() {
		// Only the console reference is dropped; the scenario and any collected links remain.
		fConsole = null;
	}
	
	/**
	 * Read by PathHyperlink on activation to reach the project whose units the paths name.
	 */
	public Scenario getScenario(){
		return fScenario;
	}

}
