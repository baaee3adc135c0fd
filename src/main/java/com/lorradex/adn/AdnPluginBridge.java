/*
 * Carries AdnPlugin calls across a Function in both directions. Each interface method puts a
 * method code at index 0 of a new SparseArray, plus any argument at index 1, and passes it to
 * invoker. apply reads such a map and calls the matching method on delegate. The codes in the
 * callers and in apply's switch must stay paired: getAdnName sends 9, and case 9 calls getAdnName.
 */
package com.lorradex.adn;

import android.util.SparseArray;

import com.lorradex.annotation.TypeTag;
import com.lorradex.keep.ATSKeep;

import java.util.function.Function;

import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.a_2;

/**
 * Bridges AdnPlugin calls through a Function: index 0 of the SparseArray selects the method,
 * index 1 carries the argument.
 */
@TypeTag(values = {0, 1, 2229, 24})
@ATSKeep
public class AdnPluginBridge implements AdnPlugin, Function {

    // Set only by the AdnPlugin constructor and read only by apply; it is null on instances built
    // from a Function.
    public AdnPlugin delegate;
    // Set only by the Function constructor; every interface method calls it, so on an instance
    // wrapping an AdnPlugin those methods throw NullPointerException.
    public Function invoker;

    public AdnPluginBridge(AdnPlugin realObject) {
        delegate = realObject;
    }

    public AdnPluginBridge(Function invoker) {
        this.invoker = invoker;
    }

    @Override
    public String getAdnName() {
        SparseArray map = new SparseArray();
        map.put(0, 9);
        // The invoker must answer code 9 with a String or null, or the cast throws
        // ClassCastException.
        return (String) invoker.apply(map);
    }

    @Override
    public String getAdnVersion() {
        SparseArray map = new SparseArray();
        map.put(0, 4);
        return (String) invoker.apply(map);
    }

    @Override
    public String getAdnVersionListKey() {
        SparseArray map = new SparseArray();
        map.put(0, 3);
        return (String) invoker.apply(map);
    }

    @Override
    public String getClassName() {
        SparseArray map = new SparseArray();
        map.put(0, 2);
        return (String) invoker.apply(map);
    }

    @Override
    public Function getInitBridge() {
        SparseArray map = new SparseArray();
        map.put(0, 1);
        return (Function) invoker.apply(map);
    }

    @Override
    public Function getManager() {
        SparseArray map = new SparseArray();
        map.put(0, 6);
        return (Function) invoker.apply(map);
    }

    @Override
    public String getUnSupportVersion() {
        SparseArray map = new SparseArray();
        map.put(0, 8);
        return (String) invoker.apply(map);
    }

    @Override
    public void saveManager(Function SimpleAdnWrapBridge) {
        SparseArray map = new SparseArray();
        map.put(0, 5);
        // The argument goes at index 1, where case 5 of apply reads it back.
        map.put(1, SimpleAdnWrapBridge);
        invoker.apply(map);
    }

    @Override
    public void saveUnSupportVersion(String unSupportVersion) {
        SparseArray map = new SparseArray();
        a_2.r(7, map, 0, 1, unSupportVersion);
        invoker.apply(map);
    }

    @Override
    public Object apply(Object o) {
        SparseArray map = (SparseArray) o;
        // Index 0 must hold an Integer: if it is missing, the unboxing throws
        // NullPointerException.
        int method =(int) map.get(0);
        switch (method) {
            case 1:
                return delegate.getInitBridge();
            case 2:
                return delegate.getClassName();
            case 3:
                return delegate.getAdnVersionListKey();
            case 4:
                return delegate.getAdnVersion();
            case 5:
                Object p1 = map.get(1);
                delegate.saveManager((Function) p1);
                // Save codes 5 and 7 break to the final return, so callers get null, as they do
                // for unknown codes.
                break;
            case 6:
                return delegate.getManager();
            case 7:
                p1 = map.get(1);
                delegate.saveUnSupportVersion((String) p1);
                break;
            case 8:
                return delegate.getUnSupportVersion();
            case 9:
                return delegate.getAdnName();
            default:
                break;
        }
        return null;
    }
}
