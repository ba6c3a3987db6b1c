package com.brivitra.patientengagement.core.search;

import java.util.ArrayList;

/**
 * Something the user can find by typing in a search box, such as an organization.
 */
public interface ISearchable {

    /**
     * @return a stable identifier of the item
     */
    String getIdentifier();

    /**
     * @return the words a search query is matched against
     */
    ArrayList getSearchKeywords();
}
