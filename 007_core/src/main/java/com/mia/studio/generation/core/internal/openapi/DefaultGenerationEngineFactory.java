package com.mia.studio.generation.core.internal.openapi;

import com.mia.openapi.oem.EngineException;
import com.mia.openapi.oem.GenerationEngine;
import com.mia.openapi.oem.GenerationEngineFactory;
import com.mia.studio.common.core.internal.utils.CommandLine;

import java.io.File;

/**
 * Default implementation for an integrator to generate code, based on OpenAPI.
 */
public class DefaultGenerationEngineFactory extends GenerationEngineFactory {

  /**
   * Builds a new factory.
   *
   * @throws EngineException if the engine factory cannot be created.
   */
  public DefaultGenerationEngineFactory() throws EngineException {
    // nothing extra to do
  }

  /**
   * Creates a new default factory instance.
   *
   * @return the instance created.
   * @throws EngineException if the engine factory cannot be created.
   */
  public static GenerationEngineFactory newFactory() throws EngineException {
    return new DefaultGenerationEngineFactory();
  }

  @Override
  public GenerationEngine newEngine() throws EngineException {
    // Both null arguments leave edition and distribution unset on the command line.
    return newEngine(null, null);
  }

  @Override
  public GenerationEngine newEngine(final String edition, final String distribution) throws EngineException {
    return newEngine(null, edition, distribution);
  }

  @Override
  public GenerationEngine newEngine(final File lmDirectory) throws EngineException {
    return newEngine(lmDirectory, null, null, null);
  }

  @Override
  public GenerationEngine newEngine(final File lmDirectory, final String edition, final String distribution)
      throws EngineException {
    // An empty argument array replaces null here, while the one-argument lmDirectory overload
    // passes null args straight through.
    return newEngine(lmDirectory, edition, distribution, new String[0]);
  }

  @Override
  public GenerationEngine newEngine(final File lmDirectory, final String edition, final String distribution,
      final String[] args) throws EngineException {
    // No user directory is passed from the inherited overloads; only the five-argument form can
    // set "mia.user.directory".
    return newEngine(lmDirectory, null, edition, distribution, args);
  }

  /**
   * Creates a new engine whose command line carries the given edition, distribution and directories.
   *
   * @param lmDirectory the directory set as "mia.lm.directory", ignored if not a directory.
   * @param userDirectory the directory set as "mia.user.directory", ignored if not a directory.
   * @param edition the edition, ignored if null.
   * @param distribution the distribution, ignored if null.
   * @param args the command line arguments.
   * @return the engine created.
   * @throws EngineException if the engine cannot be created.
   */
  public GenerationEngine newEngine(final File lmDirectory, final File userDirectory, final String edition,
      final String distribution, final String[] args) throws EngineException {
    // The edition, distribution and directory properties are set after parsing args, so they are
    // applied on top of the same names given in args.
    final CommandLine commandLine = new CommandLine(args);
    if (edition != null) {
      commandLine.setProperty("mia.edition", edition);
    }
    if (distribution != null) {
      commandLine.setProperty("mia.distribution", distribution);
    }
    // A file that is not an existing directory is skipped, so the property stays unset rather than
    // pointing at a bad path.
    if (lmDirectory != null && lmDirectory.isDirectory()) {
      commandLine.setProperty("mia.lm.directory", lmDirectory.getAbsolutePath());
    }
    setUserDirectoryProperty(userDirectory, commandLine);
    return new GenerationEngineImpl(commandLine);
  }

  /**
   * Sets the "mia.user.directory" property when the given file is an existing directory.
   *
   * @param userDirectory the user directory.
   * @param commandLine the command line to update.
   */
  protected static void setUserDirectoryProperty(final File userDirectory, final CommandLine commandLine) {
    if (userDirectory != null && userDirectory.isDirectory()) {
      commandLine.setProperty("mia.user.directory", userDirectory.getAbsolutePath());
    }
  }

}
