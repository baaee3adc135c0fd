/*
 * Exposes AdnRegistry over a Function. Each call builds a new SparseArray request, hands it to
 * invoker and casts the reply to its return type. getDexPluginStrategy wraps a returned Function
 * in an AdnPluginBridge, so plugin calls also go through a Function.
 */
package com.lorradex.adn;

import android.util.SparseArray;

import com.lorradex.annotation.TypeTag;
import com.lorradex.keep.ATSKeep;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.a_2;

/**
 * Forwards AdnRegistry calls to a Function, selecting the method by the code at index 0.
 */
@TypeTag(values = {0, 1, 2229, 26})
@ATSKeep
public class AdnRegistryBridge implements AdnRegistry {
    public Function invoker;

    public AdnRegistryBridge(Function invoker) {
        this.invoker = invoker;
    }

    @Override
    public boolean getAndUpdateInitStatus(String name) {
        SparseArray map = new SparseArray();
        a_2.r(2, map, 0, 1, name);
        // A null reply makes the Boolean unboxing throw NullPointerException.
        return (Boolean) invoker.apply(map);
    }

    @Override
    public Map getAdnStatusMap() {
        SparseArray map = new SparseArray();
        map.put(0, 1);
        return (Map) invoker.apply(map);
    }

    @Override
    public Set getAdnKeySet() {
        SparseArray map = new SparseArray();
        map.put(0, 4);
        return (Set) invoker.apply(map);
    }

    @Override
    public AdnPlugin getDexPluginStrategy(String key) {
        SparseArray map = new SparseArray();
        a_2.r(3, map, 0, 1, key);
        Object invoke = invoker.apply(map);
        if (invoke != null) {
            // Uses the Function constructor, so this bridge forwards plugin calls but cannot serve
            // apply itself.
            return new AdnPluginBridge((Function) invoke);
        }
        return null;

    }

}
