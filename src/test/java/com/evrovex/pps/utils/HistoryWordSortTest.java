/*
 * Exercises HistoryWordSort's list rules through keywordSort, which returns the current list, and
 * checks that only saveData makes the list visible to a new instance.
 */
package com.evrovex.pps.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the search history: newest first, no repeats, at most ten words, blanks
 * ignored, and kept only once saved.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryWordSortTest {

    @Test
    public void newestWordComesFirstOnceAndTheOldestFallOffAfterTen() {
        HistoryWordSort sort = new HistoryWordSort();
        for (String w : "a b c d e f g h i j k l".split(" ")) {
            sort.keywordSort(w);
        }
        // Twelve words leave the last ten, newest first, with a and b dropped. The blank "   "
        // changes nothing and just returns the list.
        assertEquals(Arrays.asList("l", "k", "j", "i", "h", "g", "f", "e", "d", "c"), sort.keywordSort("   "));
        List<String> words = sort.keywordSort(" e ");
        // " e " is trimmed and moved to the front, not added a second time, so the list stays at
        // ten.
        assertEquals(Arrays.asList("e", "l", "k", "j", "i", "h", "g", "f", "d", "c"), words);
    }

    @Test
    public void historyOutlivesTheScreenOnlyOnceSavedAndClearingEmptiesIt() {
        HistoryWordSort first = new HistoryWordSort();
        first.keywordSort("海边");
        first.keywordSort("可爱");
        assertTrue(new HistoryWordSort().getData().isEmpty());
        first.saveData();
        assertEquals(Arrays.asList("可爱", "海边"), new HistoryWordSort().getData());

        HistoryWordSort second = new HistoryWordSort();
        // getData loads the saved words first, so the clear and save that follow empty what was
        // stored.
        second.getData();
        assertTrue(second.clickClear().isEmpty());
        second.saveData();
        assertTrue(new HistoryWordSort().getData().isEmpty());
    }
}
