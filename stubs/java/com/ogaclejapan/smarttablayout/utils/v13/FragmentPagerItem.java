// Stand-in for smarttablayout utils-v13's FragmentPagerItem (not served here): a pager item for
// android.app.Fragment, built on the served utils-v4's PagerItem and Bundler.
package com.ogaclejapan.smarttablayout.utils.v13;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import com.ogaclejapan.smarttablayout.utils.PagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;

public class FragmentPagerItem extends PagerItem {
    private static final String KEY_POSITION = "FragmentPagerItem:Position";

    private final String className;
    private final Bundle args;

    protected FragmentPagerItem(CharSequence title, float width, String className, Bundle args) {
        super(title, width);
        this.className = className;
        this.args = args;
    }

    public static FragmentPagerItem of(CharSequence title, Class<? extends Fragment> clazz) {
        return of(title, clazz, new Bundle());
    }

    public static FragmentPagerItem of(CharSequence title, Class<? extends Fragment> clazz, Bundle args) {
        return new FragmentPagerItem(title, DEFAULT_WIDTH, clazz.getName(), args);
    }

    // -1 when the bundle is null or holds no position (the fragment is not a pager page).
    public static int getPosition(Bundle args) {
        return args == null ? -1 : args.getInt(KEY_POSITION, -1);
    }

    // Each fragment gets its own copy of the item's args (Bundler.of copies) plus its position.
    public Fragment instantiate(Context context, int position) {
        Bundle fragmentArgs = Bundler.of(args).putInt(KEY_POSITION, position).get();
        return Fragment.instantiate(context, className, fragmentArgs);
    }
}
