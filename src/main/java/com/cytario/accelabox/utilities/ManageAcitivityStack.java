/*
 * Keeps one shared list of open screens, in the order they were added, and supports popping back
 * to a target screen. A caller sets the target and turns popping mode on. Each screen then calls
 * shouldFinish with its own name and gets true while the target is still in the list. Popping
 * stops when the target itself asks or the list empties.
 */
package com.cytario.accelabox.utilities;

import com.cytario.accelabox.datastructures.OpenActivity;

import java.util.ArrayList;

public class ManageAcitivityStack {

    private ArrayList<OpenActivity> arrayListOpenActivity = null;
    private static ManageAcitivityStack manageAcitivityStack;
    private OpenActivity goToOpenActivity = null;
    private boolean poppingMode = false;

    /**
     * Creates the single shared instance, with an empty list, on the first call; the check is not
     * synchronized.
     */
    public static ManageAcitivityStack getObject() {
        if (manageAcitivityStack == null) {
            manageAcitivityStack = new ManageAcitivityStack();
            manageAcitivityStack.arrayListOpenActivity = new ArrayList<>();
        }
        return manageAcitivityStack;
    }

    public ArrayList<OpenActivity> getarrayListOpenActivity() {
        return arrayListOpenActivity;
    }

    public void addActivity(OpenActivity openActivity) {
        arrayListOpenActivity.add(openActivity);
    }

    public void closeTillActivityByPriority() {

    }

    public void removeLastActivity() {
        // Throws IndexOutOfBoundsException when the list is empty.
        arrayListOpenActivity.remove(arrayListOpenActivity.size() - 1);
    }

    public boolean isActivityRunning(String activityName) {

        // Any exception, such as an entry with a null name, is caught and reported as not running.
        try {
            if (arrayListOpenActivity == null || arrayListOpenActivity.size() <= 0)
                return false;
            for (int i = 0; i < arrayListOpenActivity.size(); i++) {
                if (arrayListOpenActivity.get(i).getActivityName().equals(activityName)) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Returns true only when popping mode is on, the caller is not the target, and the target's
     * name is in the list; every other case turns popping mode off. Example: with list [Home,
     * Search, Detail] and target Home, Detail and Search get true, and Home gets false, which ends
     * popping.
     */
    public boolean shouldFinish(String activityName) {
        if (!isPoppingMode())
            return false;
        if (!(arrayListOpenActivity.size() > 0)) {
            poppingMode = false;
            return false;
        }
        if (goToOpenActivity == null) {
            poppingMode = false;
            return false;
        }
        if (activityName.equals(goToOpenActivity.getActivityName())) {
            poppingMode = false;
            return false;
        }

        boolean finishYourself = false;
        // Scans from newest to oldest and stops at the first match.
        for (int i = arrayListOpenActivity.size() - 1; i >= 0; i--) {
            if (arrayListOpenActivity.get(i).getActivityName().equals(goToOpenActivity.getActivityName())) {
                finishYourself = true;
                break;
            }
        }
        if (finishYourself)
            return true;
        if (!finishYourself) {
            poppingMode = false;
        }
        return false;
    }

    public OpenActivity getGoToOpenActivity() {
        return goToOpenActivity;
    }

    public void setGoToOpenActivity(OpenActivity goToOpenActivity) {
        this.goToOpenActivity = goToOpenActivity;
    }

    public boolean isPoppingMode() {
        return poppingMode;
    }

    public void setPoppingMode(boolean poppingMode) {
        this.poppingMode = poppingMode;
    }
}
