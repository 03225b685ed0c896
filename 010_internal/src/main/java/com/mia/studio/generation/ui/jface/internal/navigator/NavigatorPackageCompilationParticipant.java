/*
 * Keeps at most one compilation listener registered with the package compiler through the static
 * install and uninstall pair. install creates the instance and stores the registration that
 * addListener returns. uninstall unregisters it and clears both fields, so a later install
 * registers a fresh instance.
 */
package com.mia.studio.generation.ui.jface.internal.navigator;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.util.IRegistration;
import com.mia.studio.common.ui.jface.internal.navigator.model.Node;
import com.mia.studio.common.ui.jface.internal.navigator.viewer.AutoRefreshManager;
import com.mia.studio.generation.core.compilation.CompilationAdapter;
import com.mia.studio.generation.core.compilation.IPackageCompiler;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.navigator.model.GenerationNodeFactory;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.resources.IResource;

import scriptor.generic.kernel.MOFAction;

public final class NavigatorPackageCompilationParticipant extends CompilationAdapter {
	/**
	 * Null until install runs and again after uninstall, so a non-null value means a listener is
	 * registered.
	 */
	private static NavigatorPackageCompilationParticipant instance = null;
	/**
	 * Handle returned by addListener; uninstall treats it as the sign that a registration exists.
	 */
	private static IRegistration participanReg = null;

	/**
	 * Private, so install is the only way an instance is created and registered.
	 */
	private NavigatorPackageCompilationParticipant() {
		super();
	}
	/**
	 * @see com.mia.studio.generation.core.compilation.CompilationAdapter#actionRemoved(org.eclipse.core.resources.IResource)
	 */
	@Override
	public void actionRemoved(IResource virtualResource) {
	}
	/**
	 * @see com.mia.studio.generation.core.compilation.CompilationAdapter#actionDone(scriptor.generic.kernel.MOFAction)
	 */
	@Override
	public void actionDone(MOFAction action) {
	}

	/**
	 * Refresh specific model element in model explorer view
	 * @param virtualResource VirtualResource of specific model element to refresh
	 */
	private static void refreshVirtualResource(IResource virtualResource) {
		// A null resource is ignored. Otherwise the node for the resource's parent is refreshed
		// and then queued with the auto-refresh manager.
		if ( virtualResource != null ) {
			try {
				Node msElement = GenerationNodeFactory.INSTANCE.createElementKind(virtualResource.getParent());
				msElement.refresh();
				AutoRefreshManager.requestRefresh(new Node[]{msElement});
			} catch (Exception ex) {
				// Any failure is caught, and its stack trace is written as text to the plugin's
				// debug output instead of being thrown to the caller.
				StringWriter writer = new StringWriter();
				ex.printStackTrace(new PrintWriter(writer));
				DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), writer.toString());
			}
		}
	}

	/**
	 * Install instance of NavigatorPackageCompilationParticipant
	 */
	public static void install() {
		// Calls made while an instance exists do nothing, so the listener is added only once.
		if ( instance == null ) {
			instance = new NavigatorPackageCompilationParticipant();
			participanReg = IPackageCompiler.INSTANCE.addListener(instance);
		}
	}
	/**
	 * Uninstall instance of NavigatorPackageCompilationParticipant.
	 */
	public static void uninstall() {
		// The check is on the registration, not the instance, so calling uninstall before install,
		// or twice, does nothing.
		if ( participanReg != null ) {
			participanReg.unregister();
			participanReg = null;
			instance = null;
		}
	}
}
