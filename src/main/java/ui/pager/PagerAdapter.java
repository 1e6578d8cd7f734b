/*
 * Base class for adapters that supply pages to a pager. Subclasses create, destroy and match page
 * objects, mark the primary page, bracket updates, and save or restore state. notifyDataSetChanged
 * informs two parties: the single observer set through the package-private setObserver, read under
 * the object's lock, and then the internal DataSetObservable, notified outside the lock. By
 * default getItemPosition returns -1 and getPageWidth returns 1.
 */
package ui.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
  private final DataSetObservable observable = new DataSetObservable();

  private DataSetObserver observer;

  public abstract int getCount();

  public abstract void destroyItem(ViewGroup container, int index, Object object);

  public abstract Object instantiateItem(ViewGroup container, int index);

  /**
   * The default of -1 is returned for every object; subclasses override it to report a page's
   * current position.
   */
  public int getItemPosition(Object object) {
    return -1;
  }

  public float getPageWidth(int position) {
    return 1.f;
  }

  public abstract boolean isViewFromObject(View view, Object object);

  public void notifyDataSetChanged() {
    // This lock is the one setObserver takes, so a swap of the observer cannot happen while it is
    // being read here.
    synchronized (this) {
      if (observer != null) observer.onChanged();
    }

    observable.notifyChanged();
  }

  public abstract void restoreState(Parcelable parcelable, ClassLoader loader);

  public abstract Parcelable saveState();

  public abstract void setPrimaryItem(ViewGroup container, int index, Object object);

  public abstract void startUpdate(ViewGroup container);

  public abstract void finishUpdate(ViewGroup container);

  void setObserver(DataSetObserver observer) {
    synchronized (this) {
      this.observer = observer;
    }
  }
}
