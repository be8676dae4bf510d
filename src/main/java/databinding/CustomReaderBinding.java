/*
 * Wraps the reader layout's drawer, toolbar, page image and navigation view as fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;
import com.quadetec.books.fortyfarameenemustafa.R;

/** View binding of R.layout.custom_reader. */
public final class CustomReaderBinding {
  public final DrawerLayout drawerLayout;
  public final AppBar appBar;
  public final ImageView imageViewPage;
  public final NavigationView navigationView;

  private CustomReaderBinding(View root) {
    // The root must be a DrawerLayout; ContentsNavigationListener closes it after a page is
    // picked.
    drawerLayout = (DrawerLayout) root;
    // The toolbar sits inside AppBar, so callers reach it as appBar.toolbar, as
    // CustomReaderActivity does when setting its action bar.
    appBar = new AppBar(root.findViewById(R.id.toolbar));
    imageViewPage = root.findViewById(R.id.imageViewPage);
    navigationView = root.findViewById(R.id.navigationView);
  }

  public static CustomReaderBinding inflate(LayoutInflater inflater) {
    // Built without a parent; CustomReaderActivity passes getRoot to setContentView.
    return new CustomReaderBinding(inflater.inflate(R.layout.custom_reader, null, false));
  }

  public DrawerLayout getRoot() {
    return drawerLayout;
  }

  /** The reader's app bar. */
  public static final class AppBar {
    public final MaterialToolbar toolbar;

    AppBar(MaterialToolbar toolbar) {
      this.toolbar = toolbar;
    }
  }
}
