/*
 * Holds a copy of one service's values as separate fields. fill copies all nine fields from a
 * Service in a single step; after that, each getter and setter reads or writes one field on its
 * own, with no validation and no link back to the service. Until fill runs, fEnabled is true and
 * the other fields keep Java defaults: null for references and false for fReadOnly.
 */
package com.mia.studio.transformation.ui.jface.internal.utils;

import com.mia.resource.VisibilityKind;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import scriptor.trans.rules.Service;
import scriptor.trans.rules.ServiceFactory;
import scriptor.trans.rules.TypeKind;

public class ServiceInfos {

    private TypeKind fReturnKind;

    private List<Service.Parameter> fParams;

    private String fDoc;

    private String fContent;

    private VisibilityKind fVisibility;

    private String fName;

    private ServiceFactory fKind;

    private boolean fReadOnly;

    /**
     * This starts as true, unlike fReadOnly, so an instance that was never filled reports itself
     * as enabled.
     */
    private boolean fEnabled = true;

    public void fill(final Service _service) {
        fReturnKind = _service.getReturnType();
        // Arrays.asList wraps the returned parameter array in a fixed-size list backed by that
        // array. Calling add or remove on the list from getParams throws, and replacing an element
        // writes through to the array.
        fParams = Arrays.asList(_service.getParameters());
        fDoc = _service.getDocumentation();
        fContent = _service.getBody();
        fVisibility = _service.getVisibility();
        fName = _service.getName();
        fKind = _service.getFactory();
        fReadOnly = _service.isReadOnly();
        fEnabled = _service.isEnabled();
    }

    public TypeKind getReturnKind() {
        return fReturnKind;
    }

    public void setReturnKind(final TypeKind _returnKind) {
        fReturnKind = _returnKind;
    }

    public List<Service.Parameter> getParams() {
        return fParams;
    }

    public void setParams(final List<Service.Parameter> _params) {
        // A null argument becomes an empty immutable list, so getParams returns null only if
        // neither fill nor this setter has run.
        if (_params == null) {
            fParams = Collections.emptyList();
        } else {
            fParams = _params;
        }
    }

    public String getDoc() {
        return fDoc;
    }

    public void setDoc(final String _doc) {
        fDoc = _doc;
    }

    public String getContent() {
        return fContent;
    }

    public void setContent(final String _content) {
        fContent = _content;
    }

    public VisibilityKind getVisibility() {
        return fVisibility;
    }

    public void setVisibility(final VisibilityKind _visibility) {
        fVisibility = _visibility;
    }

    public String getName() {
        return fName;
    }

    public void setName(final String _name) {
        fName = _name;
    }

    public ServiceFactory getKind() {
        return fKind;
    }

    public void setKind(final ServiceFactory _kind) {
        fKind = _kind;
    }

    public boolean isReadOnly() {
        return fReadOnly;
    }

    public void setReadOnly(final boolean _readOnly) {
        fReadOnly = _readOnly;
    }

    public boolean isEnabled() {
        return fEnabled;
    }

    public void setEnabled(final boolean _enabled) {
        fEnabled = _enabled;
    }

}
