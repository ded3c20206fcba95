package com.cytario.accelabox.activities;

/**
 * ActivityInterface declares basic methods which all activities must implement.
 */
public interface ActivityInterface
{
    /**
     * when an activity is called, the necessary variable references should be initialized in this method
     */
    void initializeActivityReferences();

    /**
     * After variables are initialized, the logic of the activity will be performed in this method
     */
    void displayData();
}
