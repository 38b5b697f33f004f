package net.gotev.recycleradapter;

/**
 * Stand-in for the recycler-adapter library's adapter: called members only, written from the app's
 * callers (FileUploadActivity creates it and sets its empty item; it is never attached to a view).
 */
public class RecyclerAdapter {

    private AdapterItem<?> emptyItem;

    public void setEmptyItem(AdapterItem<?> item) {
        emptyItem = item;
    }
}
