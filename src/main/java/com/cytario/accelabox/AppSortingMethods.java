/*
 * Sorts lists of inspection result statuses, inspections, custom metadata and checklist items in
 * place with Collections.sort. Each method takes an ascending flag that picks the comparison
 * direction. Display-order sorts compare the int display order. Inspection sorts compare dates and
 * treat any pair with a missing date as equal. Collections.sort is stable, so equal items keep
 * their prior relative order.
 */
package com.cytario.accelabox;

import com.cytario.accela.datastructures.ChecklistItem;
import com.cytario.accela.datastructures.CustomMeta;
import com.cytario.accela.datastructures.Inspection;
import com.cytario.accela.datastructures.InspectionResultStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AppSortingMethods {

    /**
     * Descending swaps the operands instead of negating: display orders 1, 3, 2 sort to 3, 2, 1.
     */
    public static void sortInspectionResultStatusesByDisplayOrder(ArrayList<InspectionResultStatus> array, final boolean ascending) {
        Collections.sort(array, new Comparator<InspectionResultStatus>() {
            @Override
            public int compare(InspectionResultStatus s1, InspectionResultStatus s2) {

                    if (ascending) {
                        return Integer.compare(s1.getDisplayOrder(), s2.getDisplayOrder());
                    } else {
                        return Integer.compare(s2.getDisplayOrder(), s1.getDisplayOrder());
                    }
            }
        });

    }

    // Sorting inspections according to scheduled date
    public static void sortInspectionsByScheduledDate(ArrayList<Inspection> array, final boolean ascending) {
        Collections.sort(array, new Comparator<Inspection>() {
            @Override
            public int compare(Inspection ins1, Inspection ins2) {
                int result = 0;

                // If either inspection has no scheduled date, the pair counts as equal and is left
                // unordered relative to each other.
                if (ins1.getScheduleDate() != null && ins2.getScheduleDate() != null) {
                    result = ins1.getScheduleDate().compareTo(ins2.getScheduleDate());
                    // Descending flips the sign of Date.compareTo; a result of zero is left as it
                    // is.
                    if(!ascending) {
                        if (result != 0) {
                            result *= -1;
                        }
                    }
                }
                return result;
            }
        });
    }

    // Sorting inspections according to completed from date
    public static void sortInspectionsByCompletedDate(ArrayList<Inspection> array, final boolean ascending) {
        Collections.sort(array, new Comparator<Inspection>() {
            @Override
            public int compare(Inspection ins1, Inspection ins2) {
                int result = 0;

                // Same null rule as the scheduled-date sort: a missing completed date on either
                // side gives 0.
                if (ins1.getCompletedDate() != null && ins2.getCompletedDate() != null) {
                    result = ins1.getCompletedDate().compareTo(ins2.getCompletedDate());
                    if(!ascending) {
                        if (result != 0) {
                            result *= -1;
                        }
                    }
                }
                return result;
            }
        });
    }

    // Sorting custom Meta according to display orders
    public static void sortCustomMetaByDisplayOrder(ArrayList<CustomMeta> array, final boolean ascending){
        // Same direction rule as the status sort, applied to custom metadata display orders.
        Collections.sort(array, new Comparator<CustomMeta>() {
            @Override
            public int compare(CustomMeta meta1, CustomMeta meta2) {

                if(ascending) {
                    return Integer.compare(meta1.getDisplayOrder(), meta2.getDisplayOrder());
                }
                else {
                    return Integer.compare(meta2.getDisplayOrder(), meta1.getDisplayOrder());
                }
            }
        });
    }

    // Sorting Checklist Items according to display orders
    public static void sortChecklistItemsByDisplayOrder(ArrayList<ChecklistItem> array, final boolean ascending){
        // Checklist items with equal display orders keep their earlier order, because the sort is
        // stable.
        Collections.sort(array, new Comparator<ChecklistItem>() {
            @Override
            public int compare(ChecklistItem checklistItem1, ChecklistItem checklistItem2) {

                if(ascending) {
                    return Integer.compare(checklistItem1.getDisplayOrder(), checklistItem2.getDisplayOrder());
                }
                else {
                    return Integer.compare(checklistItem2.getDisplayOrder(), checklistItem1.getDisplayOrder());
                }
            }
        });
    }
}
