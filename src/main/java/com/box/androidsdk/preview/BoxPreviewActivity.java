/*
 * Shows a preview of one Box file. It reads the file, an optional folder, filter and preview
 * controller from saved state or the launch intent. It picks a type-specific implementation object
 * from the file extension and forwards lifecycle, menu and back-button events to it. When the file
 * name is blank or the folder listing is missing, it sends one batch request on a static API
 * executor built around a static response queue. handleBoxResponse then takes the results, may
 * swap the implementation, and loads content. The static getLaunchIntent and IntentBuilder build
 * intents with the extras onCreate reads back.
 */
package com.box.androidsdk.preview;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestBatch;
import com.box.androidsdk.content.requests.BoxRequestsFile;
import com.box.androidsdk.content.requests.BoxRequestsFolder;
import com.box.androidsdk.content.requests.BoxResponse;
import com.box.androidsdk.content.requests.BoxResponseBatch;
import com.box.androidsdk.content.utils.BoxLogUtils;
import com.box.androidsdk.content.utils.SdkUtils;
import com.box.androidsdk.preview.ext.BoxItemFilter;
import com.box.androidsdk.preview.ext.BoxPreviewUtils;
import com.box.androidsdk.preview.ext.BoxThreadPoolExecutorActivity;
import com.box.androidsdk.preview.ext.DefaultPreviewController;
import com.box.androidsdk.preview.ext.MimeTypeHelper;
import com.box.androidsdk.preview.ext.PreviewController;
import com.box.androidsdk.preview.ui.BoxPreviewActivityAudioImpl;
import com.box.androidsdk.preview.ui.BoxPreviewActivityDicomImpl;
import com.box.androidsdk.preview.ui.BoxPreviewActivityDocumentImpl;
import com.box.androidsdk.preview.ui.BoxPreviewActivityGalleryImpl;
import com.box.androidsdk.preview.ui.BoxPreviewActivityImpl;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Activity takes an Intent to show a Preview of a BoxItem
 */
public class BoxPreviewActivity
        extends BoxThreadPoolExecutorActivity
        implements BoxPreviewViewPager.BoxPreviewExecutorProvider
{
    /**
     * Extra key for passing in a list of BoxItems
     */
    public static String EXTRA_LIST_ITEMS = "extraListItems";

    /**
     * Extra key for passing in the folder of the previewed file
     */
    public static String EXTRA_FOLDER = "extraFolder";

    /**
     * Extra key for passing in an item filter
     */
    public static String EXTRA_FILTER = "extraFilter";

    /**
     * Extra key for the preview storage
     */
    public static String EXTRA_PREVIEW_STORAGE = "extraPreviewStorage";

    /**
     * Extra key for the PreviewController used by this class to access resources.
     */
    public static String EXTRA_PREVIEW_CONTROLLER = "extraPreviewController";
    /**
     * Static, so every instance of this activity shares one preview executor and it outlives
     * recreation; getPreviewExecutor creates it lazily.
     */
    private static BoxPreviewViewPager.BoxPreviewExecutor previewExecutor;
    /**
     * Handed to the API executor when it is created; being static and final, the same queue stays
     * in use for every later instance.
     */
    private static final ConcurrentLinkedQueue<BoxResponse> responseQueue = new ConcurrentLinkedQueue<BoxResponse>();
    /**
     * Created on the first getApiExecutor call and then reused by every instance.
     */
    private static ThreadPoolExecutor apiExecutor;

    /**
     * Starts as mItem from onCreate and is replaced by the fetched file when the GetFileInfo
     * response succeeds.
     */
    BoxFile previewFile;

    /**
     * Folder listing passed to the implementation's loadContent; stays null when no folder was
     * supplied.
     */
    protected BoxIteratorItems mBoxListItems;
    protected BoxFolder mFolder;
    protected BoxItemFilter mFilter;
    protected BoxApiFolder mFolderApi;
    protected BoxApiFile mFileApi;
    protected BoxPreviewActivityImpl mImpl;
    protected PreviewController mPreviewController;

    private ProgressBar progressBar;
    /**
     * True between onResume and onPause, so handleBoxResponse can keep a swapped-in implementation
     * in the same lifecycle state.
     */
    private boolean mResumed;

    //Fields requested for the folder items
    String[] itemFields = new String[]{"parent", "path_collection", "name", "size", "modified_at", "description", "url", "shared_link",
            "version_number", "sha1", "owned_by", "comment_count", "content_created_at", "content_modified_at", "modified_by",
            "allowed_shared_link_access_levels", "permissions", "collections", "has_collaborations", "has_collaborations",
            "is_externally_owned", "allowed_invitee_roles", "item_collection"};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        if (BoxConfig.IS_FLAG_SECURE)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.box_previewsdk_activity);
        progressBar = (ProgressBar) findViewById(R.id.box_previewsdk_activity_progress_bar);
        initToolbar();
        // mItem must be a BoxFile here; any other item type makes this cast throw
        // ClassCastException.
        previewFile = (BoxFile) mItem;

        // Saved state wins over the intent, so a recreated activity keeps a listing it already
        // fetched instead of requesting it again.
        if(savedInstanceState != null){
            mBoxListItems = (BoxIteratorItems) savedInstanceState.getSerializable(EXTRA_LIST_ITEMS);
            mFolder = (BoxFolder) savedInstanceState.getSerializable(EXTRA_FOLDER);
            mFilter = (BoxItemFilter) savedInstanceState.getSerializable(EXTRA_FILTER);
            mPreviewController = (PreviewController) savedInstanceState.getSerializable(EXTRA_PREVIEW_CONTROLLER);
        } else if(getIntent() != null){
            mBoxListItems = (BoxIteratorItems) getIntent().getSerializableExtra(EXTRA_LIST_ITEMS);
            mFolder = (BoxFolder) getIntent().getSerializableExtra(EXTRA_FOLDER);
            mFilter = (BoxItemFilter) getIntent().getSerializableExtra(EXTRA_FILTER);
            mPreviewController = (PreviewController) getIntent().getSerializableExtra(EXTRA_PREVIEW_CONTROLLER);
        }

        // mPreviewController comes from the saved state or the intent; both getLaunchIntent and
        // the IntentBuilder supply it.
        mFolderApi = mPreviewController.getApiFolder();
        mFileApi = mPreviewController.getApiPreview();

        // Chosen before full file info may exist; with a blank name this is the base
        // implementation, and handleBoxResponse replaces it once the name arrives.
        mImpl = getImplementation(previewFile, savedInstanceState);
        BoxRequestBatch batchRequest = new BoxRequestBatch();
        boolean batchNeeded = false;

        // A blank name means the file object lacks details, so its full info is requested by id.
        if (SdkUtils.isBlank(previewFile.getName()))
        {
            batchNeeded = true;
            batchRequest.addRequest(mFileApi.getInfoRequest(previewFile.getId()));
        }

        // Only fetch a listing when a folder was given and none was restored or passed in.
        if (mFolder != null && mBoxListItems == null)
        {
            batchNeeded = true;
            try
            {
                // Tries the cache first so content can show at once; any exception here is
                // swallowed and the network request below is still added.
                BoxIteratorItems items = mFolderApi.getItemsRequest(mFolder.getId()).setFields(itemFields).sendForCachedResult();
                if (items != null)
                {
                    mBoxListItems = items;
                    // After a cache hit the batch is sent only if file info is still needed.
                    // Example: name "a.pdf" with cached items gives false, so content loads from
                    // cache and the queued folder request is never sent; a blank name gives true
                    // and both requests go out.
                    batchNeeded = SdkUtils.isBlank(previewFile.getName());
                }
            } catch (Exception e){

            }
            batchRequest.addRequest(mFolderApi.getItemsRequest(mFolder.getId()).setFields(itemFields));
        }

        if (batchNeeded)
        {
            // The batch runs off the main thread; its results are handled in handleBoxResponse,
            // which calls loadContentIfReady.
            getApiExecutor(getApplication()).execute(batchRequest.toTask());
        }
        else
        {
            // Everything is already known, so loading is attempted directly; the result is
            // ignored.
            loadContentIfReady();
        }
    }

    /**
     * Initialize the toolbar.
     */
    protected void initToolbar()
    {
        final ViewGroup rootLayout = (ViewGroup) findViewById(R.id.box_previewsdk_root_layout);
        final ViewGroup toolbarContainer = (ViewGroup) findViewById(R.id.box_previewsdk_toolbar_container);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.box_previewsdk_toolbar);
        setSupportActionBar(toolbar);

        // Styled attributes come back in array order, so index 0 is the navigation icon and index
        // 1 the overflow icon.
        int[] themeAttrs = new int[] {R.attr.boxNavigationIcon, R.attr.boxOverflowMenuIcon};
        final TypedArray styledAttrs = obtainStyledAttributes(themeAttrs);
        toolbar.setNavigationIcon(styledAttrs.getDrawable(0));

        Drawable overflowMenuIcon = styledAttrs.getDrawable(1);
        toolbar.setOverflowIcon(overflowMenuIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentManager fm = getSupportFragmentManager();
                // Pops fragments first so the navigation button closes a pushed fragment before it
                // closes the activity.
                if (fm != null && fm.getBackStackEntryCount() > 0)
                {
                    fm.popBackStack();
                }
                else
                {
                    finish();
                }
            }
        });
        // These flags let the layout extend under the status bar; the toolbar container is then
        // pushed down by the status bar height so it is not covered.
        int OVERLAY_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int statusBarHeight = BoxPreviewUtils.getStatusBarHeight(this);
        // The flags need API 16, so older versions skip this and the container keeps its layout's
        // visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            toolbarContainer.setVisibility(View.VISIBLE);
            rootLayout.setSystemUiVisibility(OVERLAY_FLAGS);
            ViewGroup.MarginLayoutParams toolbarParams = (ViewGroup.MarginLayoutParams) toolbarContainer.getLayoutParams();
            toolbarParams.setMargins(0, statusBarHeight, 0, 0);
        }
    }

    @Override
    protected void dismissSpinner()
    {
        // INVISIBLE keeps the bar's layout space, so hiding it does not shift other views.
        progressBar.setVisibility(ProgressBar.INVISIBLE);
    }

    @Override
    protected void showSpinner()
    {
        progressBar.setVisibility(ProgressBar.VISIBLE);
    }

    /**
     * Determine if the file is a certain type. If so, we delegate to a different implementation
     * class.
     *
     * @param file
     *            the preview file to test for.
     *
     */
    protected BoxPreviewActivityImpl getImplementation(BoxFile file, Bundle inState) {
        // Without a name no extension can be derived, so the code falls through to the base
        // implementation.
        if (file != null && !SdkUtils.isBlank(file.getName())) {
            String ext = BoxPreviewUtils.getExtension(file);
            // Checks run in this order and the first match wins; code extensions use the base
            // implementation, and unmatched extensions also fall through to it.
            if (MimeTypeHelper.isImageExtension(ext) || MimeTypeHelper.isWebImageExtension(ext) || MimeTypeHelper.isVideoExtension(ext))
                return new BoxPreviewActivityGalleryImpl(this, inState);
            else if (MimeTypeHelper.isAudioExtension(ext))
                return new BoxPreviewActivityAudioImpl(this, inState);
            else if (MimeTypeHelper.isCodeExtension(ext))
                return new BoxPreviewActivityImpl(this, inState);
            else if (MimeTypeHelper.isDocumentExtension(ext))
                return new BoxPreviewActivityDocumentImpl(this, inState);
            else if (MimeTypeHelper.isDicomExtension(ext))
                return new BoxPreviewActivityDicomImpl(this, inState);
        }

        // Well all other types just use the base implementation.
        return new BoxPreviewActivityImpl(this, inState);
    }

    @Override
    protected void onResume()
    {
        // The implementation resumes before super.onResume, and the flag is set last.
        mImpl.onResume();
        super.onResume();
        mResumed = true;
    }

    /**
     * Unchecked cast to an intersection type; at runtime only the PreviewController bound is
     * checked.
     */
    private <T extends PreviewController & Serializable> T getPreviewController(){
        return (T) mPreviewController;
    }

    // Assumes that mPreviewController is set.
    private boolean loadContentIfReady()
    {
        // Returns false and loads nothing if the session, storage, file or implementation is
        // missing; handleBoxResponse retries after each successful sub-response.
        if (mSession != null && getPreviewController().getStorage() != null && previewFile != null && mImpl != null)
        {
            mImpl.loadContent(getPreviewController(), previewFile, mBoxListItems);
            return true;
        }

        return false;
    }

    @Override
    protected void onPause() {
        // Cleared before pausing, so a response handled after this point does not resume a new
        // implementation.
        mResumed = false;
        super.onPause();
        mImpl.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        // write all state variables for later retrieval
        outState.putSerializable(EXTRA_LIST_ITEMS, mBoxListItems);
        outState.putSerializable(EXTRA_FOLDER, mFolder);
        outState.putSerializable(EXTRA_FILTER, (Serializable) mFilter);
        // These casts throw ClassCastException if the filter or controller is not Serializable;
        // null values pass. IntentBuilder.setItemFilter requires a Serializable filter.
        outState.putSerializable(EXTRA_PREVIEW_CONTROLLER, (Serializable) mPreviewController);

        // The implementation writes its own state into the same bundle.
        mImpl.saveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        // The implementation reads back what it wrote in saveInstanceState, after the base class
        // has restored its state.
        mImpl.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public BoxPreviewViewPager.BoxPreviewExecutor getPreviewExecutor()
    {
        if (previewExecutor == null)
        {
            // Built from the application context, so it holds no reference to this activity.
            previewExecutor = BoxPreviewViewPager.BoxPreviewExecutor.createInstance(getApplication());
        }
        return previewExecutor;
    }

    @Override
    public ThreadPoolExecutor getApiExecutor(Application application)
    {
        if (apiExecutor == null)
        {
            // The application argument is ignored; getApplication() of this instance is used
            // instead.
            apiExecutor = createTaskMessagingExecutor(getApplication(), getResponseQueue());
        }
        return apiExecutor;
    }

    @Override
    public Queue<BoxResponse> getResponseQueue()
    {
        return responseQueue;
    }

    @Override
    protected void handleBoxResponse(BoxResponse response)
    {
        // Handles batch response for the file info and folder items requests
        if (response.getResult() instanceof BoxResponseBatch)
        {
            BoxResponseBatch result = (BoxResponseBatch) response.getResult();
            ArrayList<BoxResponse> responses = result.getResponses();
            // Each sub-response is handled on its own, so a failed folder refresh still lets a
            // successful file info load.
            for (BoxResponse resp : responses)
            {
                if (resp.isSuccess())
                {
                    if (resp.getRequest() instanceof BoxRequestsFolder.GetFolderItems)
                    {
                        // Replaces the listing and caches each file's metadata under "file_info"
                        // so the implementation can read it without another request.
                        mBoxListItems =  (BoxIteratorItems) resp.getResult();
                        for (BoxItem item : mBoxListItems)
                        {
                            if (item instanceof BoxFile)
                            {
                                getPreviewController().getStorage().cacheMetadata((BoxFile) item, "file_info");
                            }
                        }
                    }
                    else if (resp.getRequest() instanceof BoxRequestsFile.GetFileInfo)
                    {
                        // Now that the name is known the implementation is picked again: the old
                        // one is paused if the activity is resumed, then destroyed. The new one is
                        // built with no saved state and resumed to match.
                        previewFile = (BoxFile) resp.getResult();
                        mItem = previewFile;
                        if (mResumed)
                        {
                            mImpl.onPause();
                        }
                        mImpl.onDestroy();
                        this.mImpl = getImplementation(previewFile, null);
                        if (mResumed)
                        {
                            mImpl.onResume();
                        }
                        getPreviewController().getStorage().cacheMetadata(previewFile, "file_info");
                    }
                    // Runs after every successful sub-response, so when both requests succeed
                    // loadContent may be called twice.
                    loadContentIfReady();
                }
                else
                {
                    BoxLogUtils.e(getLocalClassName(), "handleBoxResponse", resp.getException());
                    // With no network the activity closes whatever failed. With a network, a
                    // failed folder refresh only shows a toast, while a failed file request closes
                    // the preview.
                    if (!BoxPreviewUtils.isInternetAvailable(this))
                    {
                        Toast.makeText(this, R.string.box_previewsdk_please_check_internet_connection,
                                Toast.LENGTH_LONG).show();
                        this.finish();
                    }
                    else if (resp.getRequest() instanceof BoxRequestsFolder.GetFolderItems)
                    {
                        Toast.makeText(this, R.string.box_previewsdk_unable_to_refresh_folder, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.box_previewsdk_unable_to_access_file, Toast.LENGTH_LONG).show();
                        this.finish();
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The implementation adds its items before the base class handles the menu.
        mImpl.inflateMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The implementation alone decides whether the menu is shown; super is not consulted.
        return mImpl.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The implementation gets the first chance to handle the selection.
        if (mImpl.onOptionsItemSelected(item))
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles creating the launch intent.
     *
     * @param context
     * @param session
     *            a valid session to preview with. If an invalid user is provided an
     *            IllegalArgumentException will be thrown.
     * @param file
     *            the preview file details.
     * @return the generated intent that can be started with startActivity(...)
     */
    public static Intent getLaunchIntent(final Context context, BoxSession session, BoxFile file)
    {
        // Only the id is required; a blank name is handled in onCreate by fetching file info.
        if (file == null || SdkUtils.isBlank(file.getId()))
        {
            throw new IllegalArgumentException("A valid file must be provided to preview");
        }

        if (session == null || session.getUser() == null || SdkUtils.isBlank(session.getUser().getId()))
        {
            throw new IllegalArgumentException("A valid user must be provided to preview");
        }

        Intent intent = new Intent(context, BoxPreviewActivity.class);
        // Item and session travel under these literal keys; no folder, filter or listing is set,
        // so onCreate loads no folder.
        intent.putExtra("extraItem", file);
        intent.putExtra("extraSession", session);
        intent.putExtra(EXTRA_PREVIEW_CONTROLLER, new DefaultPreviewController(session));
        return intent;
    }

    /**
     * The anonymous subclass targets this activity; subclasses of the activity can supply their
     * own createLaunchIntent to target themselves.
     */
    public static IntentBuilder createIntentBuilder(final Context context, BoxSession session, BoxFile file)
    {
        return new IntentBuilder(context, session, file){
            @Override
            protected Intent createLaunchIntent() {
                return new Intent(context, BoxPreviewActivity.class);

            }
        };
    }

    /**
     * Collects an optional folder and filter on top of the required file and session; createIntent
     * writes every extra that onCreate reads.
     */
    public static abstract class IntentBuilder
    {

        final Context context;
        BoxFolder folder;
        BoxItemFilter itemFilter;
        PreviewController previewController;
        BoxFile file;

        public IntentBuilder(final Context context, BoxSession session, BoxFile file){
            this.context = context;
            this.previewController = new DefaultPreviewController(session);
            this.file = file;

            if (context == null)
            {
                throw new IllegalArgumentException("A valid context must be provided to preview");
            }

            if (session == null || session.getUser() == null || SdkUtils.isBlank(session.getUser().getId()))
            {
                throw new IllegalArgumentException("A valid user must be provided to preview");
            }

            if (this.file == null)
            {
                throw new IllegalArgumentException("A valid file must be provided to preview");
            }
        }

        public IntentBuilder setBoxFolder(BoxFolder folder)
        {
            // Keeps only the folder's metadata, so the intent carries no listing and onCreate
            // fetches one.
            this.folder = copyFolderWithNoItems(folder);

            if (folder == null || SdkUtils.isEmptyString(folder.getId()))
            {
                throw new IllegalArgumentException("A valid folder must be provided");
            }
            return this;
        }

        /**
         * Copies every folder property as is, except that item_collection loses its "entries" key.
         * Example: an item_collection with entries plus two other keys becomes one with just those
         * two keys.
         */
        protected BoxFolder copyFolderWithNoItems(BoxFolder folder)
        {
            JsonObject jsonObject = new JsonObject();
            List<String> folderKeySet = folder.getPropertiesKeySet();
            for (String key : folderKeySet)
            {
                JsonValue value = folder.getPropertyValue(key);
                //value is null if the item_collection is null, so we will just treat it as an empty item_collection
                if (key.equals("item_collection") && value != null)
                {
                    JsonObject jo = value.asObject();
                    BoxIteratorItems items = new BoxIteratorItems(jo);
                    List<String> itemsKeySet = items.getPropertiesKeySet();
                    JsonObject itemsObject = new JsonObject();
                    for (String itemKey : itemsKeySet)
                    {
                        if (itemKey.equals("entries"))
                        {
                            continue;
                        }
                        itemsObject.add(itemKey, items.getPropertyValue(itemKey));
                    }
                    jsonObject.add("item_collection", itemsObject);
                }
                else
                {
                    jsonObject.add(key, value);
                }
            }

            return new BoxFolder(jsonObject);
        }

        /**
         * The Serializable bound makes sure the later casts to Serializable in createIntent and
         * onSaveInstanceState succeed.
         */
        public <T extends BoxItemFilter & Serializable> IntentBuilder setItemFilter(T filter)
        {
            if (filter == null)
            {
                throw new IllegalArgumentException("A valid filter must be provided");
            }
            this.itemFilter = filter;
            return this;
        }

        protected abstract Intent createLaunchIntent();

        public Intent createIntent()
        {
            Intent intent = createLaunchIntent();
            intent.putExtra("extraItem", file);
            // The session comes from the controller built in the constructor.
            intent.putExtra("extraSession", previewController.getSession());
            intent.putExtra(EXTRA_PREVIEW_CONTROLLER, (Serializable) previewController);
            // Folder and filter stay null if their setters were not called; onCreate then skips
            // the folder fetch.
            intent.putExtra(EXTRA_FOLDER, folder);
            intent.putExtra(EXTRA_FILTER, (Serializable) itemFilter);
            return intent;
        }
    }

    @Override
    public void onBackPressed()
    {
        // The implementation can consume the back press; otherwise the default behaviour runs.
        if (!mImpl.onBackPressed())
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Tints the progress bar every time the activity starts.
        BoxPreviewUtils.setAccentColor(getResources(), progressBar);
    }

    @Override
    protected void onDestroy()
    {
        // The implementation is torn down before the activity itself.
        mImpl.onDestroy();
        super.onDestroy();
    }

}
