/*
 * Holds contour-finding output in three fields: nested lists of paths, nested lists of hierarchy
 * integers, and an area array; getters and setters pass the stored references through without
 * copying.
 */
package com.tuya.smart.panel.reactnative.view.pointMap;

import java.util.ArrayList;

public class ContoursResult {
    private float[] areas;
    private ArrayList<ArrayList<Integer>> hierarchysList;
    private ArrayList<ArrayList<PathInfo>> contoursList;

    /**
     * Private, so other Java classes cannot construct one; it stores the arguments as given, with
     * no null checks.
     */
    private ContoursResult(ArrayList<ArrayList<PathInfo>> contoursList, ArrayList<ArrayList<Integer>> hierarchysList, float[] areas) {
        this.contoursList = contoursList;
        this.hierarchysList = hierarchysList;
        this.areas = areas;
    }

    public ArrayList<ArrayList<Integer>> getHierarchysList() {
        return hierarchysList;
    }

    public void setHierarchysList(ArrayList<ArrayList<Integer>> hierarchysList) {
        this.hierarchysList = hierarchysList;
    }


    public ArrayList<ArrayList<PathInfo>> getContoursList() {
        return contoursList;
    }

    public void setContoursList(ArrayList<ArrayList<PathInfo>> contoursList) {
        this.contoursList = contoursList;
    }

    public float[] getAreas() {
        return areas;
    }

    public void setAreas(float[] areas) {
        this.areas = areas;
    }
}
