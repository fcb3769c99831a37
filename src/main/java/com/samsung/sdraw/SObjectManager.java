package com.samsung.sdraw;

import android.util.SparseArray;

import java.util.HashSet;

import sobject.SObject;

/**
 * The memo's objects kept for the SDK by id: objects are added (getting the next id), looked up,
 * marked as shown or not (an undone object stays, unmarked) and removed.
 */
public class SObjectManager {
    private final SparseArray<SObject> objects = new SparseArray<SObject>();
    private final HashSet<SObject> marked = new HashSet<SObject>();
    private int nextId;

    public int addSObject(SObject sObject) {
        int id = nextId++;
        objects.put(id, sObject);
        marked.add(sObject);
        return id;
    }

    public SObject getSObject(int id) {
        return objects.get(id);
    }

    public void markSObject(SObject sObject, boolean shown) {
        if (shown) {
            marked.add(sObject);
        } else {
            marked.remove(sObject);
        }
    }

    public boolean isMarked(SObject sObject) {
        return marked.contains(sObject);
    }

    public boolean removeSObject(SObject sObject) {
        int index = objects.indexOfValue(sObject);
        if (index < 0) {
            return false;
        }
        objects.removeAt(index);
        marked.remove(sObject);
        return true;
    }
}
