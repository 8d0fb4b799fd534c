/*
 * Supplies a ViewPager with fragments built from a FragmentPagerItems list, which also provides
 * each page's title and width. As the pager instantiates pages, the adapter records each fragment
 * in a position-keyed map of weak references. It drops the entry when the page is destroyed, so
 * getPage returns a live fragment or null. When the pager rechecks positions after
 * notifyDataSetChanged, each UpdatableFragment is first told that its data changed.
 */
package tv.quaralia.app.Adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.util.Log;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.legacy.app.FragmentPagerAdapter;

import com.ogaclejapan.smarttablayout.utils.v13.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v13.FragmentPagerItems;

import java.lang.ref.WeakReference;

import tv.quaralia.app.SecondScreen.UpdatableFragment;

public class CustomFragmentPagerItemAdapter extends FragmentPagerAdapter
{
  /**
   * Weak references let the fragment manager release fragments without this map keeping them
   * alive.
   */
  public SparseArrayCompat<WeakReference<Fragment>> holder;

  public FragmentPagerItems pages;

  public CustomFragmentPagerItemAdapter(FragmentManager fm, FragmentPagerItems pages)
  {
    super(fm);
    this.pages = pages;
    holder = new SparseArrayCompat<>(pages.size());
  }

  public void addPages(FragmentPagerItems pages)
  {
    this.pages.addAll(pages);
    holder = new SparseArrayCompat<>(pages.size());
    notifyDataSetChanged();
    Log.e("CustomFragmentPagerItemAdapter", this.pages.toString());
  }

  @Override
  public int getCount()
  {
    return pages.size();
  }

  @Override
  public Fragment getItem(int position)
  {
    FragmentPagerItem pagerItem = getPagerItem(position);
    return pagerItem.instantiate(pages.getContext(), position);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position)
  {

    // The superclass may return a fragment the manager already holds instead of calling getItem,
    // so recording the result here covers both new and restored pages.
    Object instantiate = super.instantiateItem(container, position);
    if (instantiate instanceof Fragment)
    {
      holder.put(position, new WeakReference<>((Fragment) instantiate));
    }
    return instantiate;
  }

  @Override
  public int getItemPosition(Object object)
  {
    if (object instanceof UpdatableFragment)
    {
      try
      {
        UpdatableFragment fragment = (UpdatableFragment) object;
        // Any exception from the refresh is printed and swallowed, so the pager still gets a
        // position.
        fragment.dataUpdated();
      } catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    // The superclass result is returned unchanged, so existing pages are kept in place rather than
    // rebuilt.
    return super.getItemPosition(object);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    holder.remove(position);
    super.destroyItem(container, position, object);
  }

  @Override
  public CharSequence getPageTitle(int position)
  {
    FragmentPagerItem pagerItem = getPagerItem(position);
    return pagerItem.getTitle();
  }

  @Override
  public float getPageWidth(int position)
  {
    FragmentPagerItem pagerItem = getPagerItem(position);
    return pagerItem.getWidth();
  }

  public Fragment getPage(int position)
  {
    WeakReference<Fragment> weakRef = holder.get(position);
    // Returns null when the page was never instantiated, was destroyed, or its fragment has been
    // garbage-collected.
    return (weakRef != null) ? weakRef.get() : null;
  }

  protected FragmentPagerItem getPagerItem(int position)
  {
    return pages.get(position);
  }

}
