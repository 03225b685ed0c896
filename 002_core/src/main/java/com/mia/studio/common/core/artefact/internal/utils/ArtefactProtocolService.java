/*
 * Serves URLs of the mia-studio-artifact scheme by rewriting them to platform URLs. install
 * registers one handler instance as an OSGi URL stream handler service for that protocol.
 * openConnection then opens each such URL either as an entry inside an installed bundle or through
 * the platform URL handler.
 */
package com.mia.studio.common.core.artefact.internal.utils;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.url.AbstractURLStreamHandlerService;
import org.osgi.service.url.URLConstants;
import org.osgi.service.url.URLStreamHandlerService;

/**
 * <b>Description</b>:<br>
 * <p>
 * Mia-studio-artifact protocol handler.
 * </p>
 * 
 */
public class ArtefactProtocolService extends AbstractURLStreamHandlerService {

  public static final String PROTOCOL = "mia-studio-artifact";

  public URLConnection openConnection(URL url) throws IOException {

    final URLConnection connection;

    // The regex replaces the protocol name and keeps the rest, so
    // mia-studio-artifact:/plugin/a.b/x.txt becomes platform:/plugin/a.b/x.txt.
    String sUri = url.toString().replaceAll(PROTOCOL + "(.+)", "platform$1");
    URI uri = URI.createURI(sUri);

    if (uri.isPlatformPlugin()) {
      // The leading slash is stripped, so segment 0 is the bundle symbolic name and the remaining
      // segments form the path passed to getEntry.
      IPath path = new Path(uri.toPlatformString(true).replaceAll("^/(.+)", "$1"));
      Bundle bundle = Platform.getBundle(path.segment(0));
      if (bundle == null) {
        throw new IOException(MessageFormat.format("No such plugin \"{0}\", could not open {1}", path.segment(0), url));
      }
      URL entryUrl = bundle.getEntry(path.removeFirstSegments(1).toString());
      if (entryUrl == null) {
        throw new IOException(MessageFormat.format("No such file \"{0}\" in bundle \"{1}\"", path.removeFirstSegments(1), path
            .segment(0)));
      }
      connection = entryUrl.openConnection();

    } else if (uri.isPlatform()) {
      URL eclipseUrl = new URL(uri.toString());
      connection = eclipseUrl.openConnection();

    } else {
      throw new IOException(MessageFormat.format("{0} is not a valid {1} url", url, ArtefactProtocolService.PROTOCOL));
    }

    return connection;
  }

  /**
   * Installs a handler for mia-studio protocol.
   * 
   * @param context
   *          the bundle context
   */
  public static final void install(BundleContext context) {
    Dictionary<String, String> properties = new Hashtable<String, String>();
    properties.put(URLConstants.URL_HANDLER_PROTOCOL, ArtefactProtocolService.PROTOCOL);
    ArtefactProtocolService handler = new ArtefactProtocolService();
    context.registerService(URLStreamHandlerService.class.getName(), handler, properties);
  }

}
