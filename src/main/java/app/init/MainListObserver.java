/*
 * One-shot LiveData observer that copies a query result into one of MainActivity's three lists and
 * ends the loading state. On the first change it removes the activity's observers from that
 * LiveData, then clears the chosen list and refills it with the new items. A null or empty result
 * leaves the list empty but still turns loading off. Each list is a late-initialized property of
 * the activity, and the observer throws if the chosen list has not been set.
 */
package app.init;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.quadetec.books.fortyfarameenemustafa.activities.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import app.data.entity.AudioEntity;
import app.data.entity.BookEntity;
import app.data.entity.RecordEntity;

import java.util.ArrayList;
import java.util.List;

public final class MainListObserver implements Observer {
    // 0 fills the dua list, 1 the audio list, any other value the book list.
    public final int kind;
    /**
     * The LiveData this observer is attached to, kept so that the handler can detach the activity
     * from it.
     */
    public final LiveData liveData;
    public final MainActivity mainActivity;

    /**
     * Any kind other than 0 or 1, for example 2, selects the book branch.
     */
    public MainListObserver(LiveData liveData, MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.liveData = liveData;
        this.mainActivity = mainActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int kind = this.kind;
        if (kind == 0) {
            LiveData liveData = this.liveData;
            MainActivity activity = this.mainActivity;
            List list = (List) obj;
            int flag = MainActivity.DEFAULT_FLAG;
            Intrinsics.checkNotNullParameter(liveData, "$duaObserver");
            Intrinsics.checkNotNullParameter(activity, "this$0");
            // removeObservers(owner) drops every observer tied to this activity on this LiveData,
            // this one included, so later emissions no longer reach it.
            liveData.removeObservers(activity);
            ArrayList<RecordEntity> arrayList = activity.duaList;
            if (arrayList != null) {
                // Clearing before the refill replaces the items instead of adding to them; 3 old
                // items and 5 new ones leave 5.
                arrayList.clear();
                boolean is_null_or_empty = true;
                if (list != null && !list.isEmpty()) {
                    is_null_or_empty = false;
                }
                // Only a non-null, non-empty result is added; calling addAll with null would
                // throw.
                if (!is_null_or_empty) {
                    ArrayList<RecordEntity> arrayList2 = activity.duaList;
                    if (arrayList2 != null) {
                        arrayList2.addAll(list);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("duaList");
                        throw null;
                    }
                }
                // Loading ends on each path that reaches here, an empty result included.
                activity.setLoading(false);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("duaList");
            throw null;
        }
        if (kind == 1) {
            LiveData audioEntityLiveData = this.liveData;
            MainActivity activity2 = this.mainActivity;
            List list2 = (List) obj;
            int flag2 = MainActivity.DEFAULT_FLAG;
            Intrinsics.checkNotNullParameter(audioEntityLiveData, "$audioObserver");
            Intrinsics.checkNotNullParameter(activity2, "this$0");
            // Detaches the activity from the audio LiveData in the same way as the dua branch.
            audioEntityLiveData.removeObservers(activity2);
            ArrayList<AudioEntity> arrayList3 = activity2.audioList;
            if (arrayList3 != null) {
                arrayList3.clear();
                boolean is_null_or_empty2 = true;
                if (list2 != null && !list2.isEmpty()) {
                    is_null_or_empty2 = false;
                }
                if (!is_null_or_empty2) {
                    ArrayList<AudioEntity> arrayList4 = activity2.audioList;
                    if (arrayList4 != null) {
                        arrayList4.addAll(list2);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("audioList");
                        throw null;
                    }
                }
                activity2.setLoading(false);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("audioList");
            throw null;
        }
        LiveData liveData2 = this.liveData;
        MainActivity activity3 = this.mainActivity;
        List list3 = (List) obj;
        int flag3 = MainActivity.DEFAULT_FLAG;
        Intrinsics.checkNotNullParameter(liveData2, "$bookObserver");
        Intrinsics.checkNotNullParameter(activity3, "this$0");
        // Detaches the activity from the book LiveData in the same way as the dua branch.
        liveData2.removeObservers(activity3);
        ArrayList<BookEntity> arrayList5 = activity3.bookList;
        if (arrayList5 != null) {
            arrayList5.clear();
            boolean is_null_or_empty3 = true;
            if (list3 != null && !list3.isEmpty()) {
                is_null_or_empty3 = false;
            }
            if (!is_null_or_empty3) {
                ArrayList<BookEntity> arrayList6 = activity3.bookList;
                if (arrayList6 != null) {
                    arrayList6.addAll(list3);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("bookList");
                    throw null;
                }
            }
            activity3.setLoading(false);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("bookList");
        throw null;
    }
}
