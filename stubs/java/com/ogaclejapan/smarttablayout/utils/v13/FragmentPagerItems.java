// Stand-in for smarttablayout utils-v13's FragmentPagerItems (not served here): the list of
// FragmentPagerItem, on the served utils-v4's PagerItems.
package com.ogaclejapan.smarttablayout.utils.v13;

import android.content.Context;

import com.ogaclejapan.smarttablayout.utils.PagerItems;

public class FragmentPagerItems extends PagerItems<FragmentPagerItem> {
    public FragmentPagerItems(Context context) {
        super(context);
    }
}
