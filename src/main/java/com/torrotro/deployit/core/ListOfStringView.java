/*
 * String view over an ArrayList of StringValue, so order and duplicates are kept.
 */
package com.torrotro.deployit.core;

import java.util.ArrayList;
import java.util.List;

public class ListOfStringView extends AbstractStringView<List<StringValue>> {

    public ListOfStringView() {
        super(new ArrayList<>());
    }
}
