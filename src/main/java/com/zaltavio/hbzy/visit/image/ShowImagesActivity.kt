/*
 * Shows images in a two-column grid, where the user can preview them and, on editable screens,
 * select and delete them or tap a trailing placeholder tile to add more. Subclasses supply the
 * title, the editable flag, the add action and the background delete call, and report loading
 * through onFetchingData, onDataReady and onFetchDataFailed. Deletes run off the UI thread, and
 * the result comes back on it to remove the selected items plus any items queued by syncImages.
 * Images reported through EventBus as newly uploaded are loaded in the background and inserted at
 * the front of the grid.
 */
package com.zaltavio.hbzy.visit.image

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.mikepenz.fastadapter.listeners.OnClickListener
import com.zaltavio.hbzy.BasicActivity
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.feedback.PhotoPreviewActivity
import com.zaltavio.hbzy.visit.model.OperateImagesResult
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import timber.log.Timber
import java.util.ArrayList
import java.util.HashSet

abstract class ShowImagesActivity : BasicActivity() {

    /**
     * Tags the preview launch so onActivityResult can tell its result apart from others passed to
     * the superclass.
     */
    private val REQUEST_CODE_PREVIEW_IMAGE = 1

    private lateinit var deleteImages: Button
    private lateinit var gridView: RecyclerView
    private lateinit var emptyView: View
    private lateinit var adapter: FastItemAdapter<Base64ImageItem>
    /**
     * Toggled by the OK button; in edit mode the placeholder is removed and items become
     * selectable.
     */
    private var isEditMode = false
    /**
     * Filled by syncImages with items the preview dropped, and emptied by deleteImagesSuccess once
     * they are removed from the adapter.
     */
    private val itemsToDelete = HashSet<Base64ImageItem>()

    override fun getContentLayoutId(): Int {
        return R.layout.activity_visit_shop_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateUi()
        initViews()
        // Registered only after initViews, because onUploadSomeImagesSuccess uses the adapter,
        // which is a lateinit field set there.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initViews() {
        gridView = findViewById(R.id.grid_view)!!
        gridView.layoutManager = GridLayoutManager(this, 2)
        adapter = FastItemAdapter()
        adapter.withSelectable(true)
        adapter.withMultiSelect(true)
        adapter.withOnClickListener(object : OnClickListener<Base64ImageItem> {
            override fun onClick(v: View?, adapter: IAdapter<Base64ImageItem>?, item: Base64ImageItem, position: Int): Boolean {
                // In edit mode a tap only redraws the grid; preview and add actions are skipped.
                if (isEditMode) {
                    bindAdapter()
                } else {
                    if (item.imageData.isPlaceholder) {
                        onUserWantToAddMoreImages()
                    } else {
                        previewALlImages(item)
                    }
                }
                return true
            }
        })
        gridView.adapter = adapter
    }

    /**
     * Preview gets only previewable items, and initIndex is the clicked item's index within that
     * filtered list. For items A, B (not previewable) and C, clicking C sends [A, C] with index 1.
     * A clicked item missing from the list leaves the index at 0.
     */
    private fun previewALlImages(currentItem: Base64ImageItem) {
        val images = ArrayList<String>(adapter.adapterItemCount)
        var initIndex = 0
        var index = 0
        adapter.adapterItems.filter { it.imageData.isPreviewable }.forEach {
            if (it === currentItem) {
                initIndex = index
            }
            images.add(it.imageData.uri)
            index++
        }
        val intent = PhotoPreviewActivity.createIntent(
                this,
                images,
                initIndex,
                isEditable(),
                true
        )
        startActivityForResult(intent, REQUEST_CODE_PREVIEW_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_PREVIEW_IMAGE) {
            // Only editable screens act on the preview result; a null intent, such as a cancelled
            // preview, changes nothing.
            if (isEditable() && data != null) {
                val imageUris = PhotoPreviewActivity.getImageUris(data)
                syncImages(imageUris)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Queues each deletable item whose uri is absent from the list the preview returned. With
     * deletable items a, b, c and a returned [a, c], only b is queued. A null list does nothing.
     */
    private fun syncImages(imageUris: ArrayList<String>?) {
        if (imageUris == null) {
            return
        }
        itemsToDelete.clear()
        adapter.adapterItems.forEach {
            val data = it.imageData
            if (data.isDeletable && !imageUris.contains(data.uri)) {
                itemsToDelete.add(it)
            }
        }
        if (itemsToDelete.isNotEmpty()) {
            deleteImages(itemsToDelete)
        }
    }

    private fun bindAdapter() {
        adapter.notifyAdapterDataSetChanged()
    }

    private fun updateUi() {
        mTitle.text = getTitleString()
        mActionOk.text = getString(R.string.action_edit)
        mActionOk.visibility = if (isEditable()) View.VISIBLE else View.INVISIBLE
        mActionOk.setOnClickListener(this)
        deleteImages = findViewById(R.id.delete_images)!!
        deleteImages.setOnClickListener(this)
        emptyView = findViewById(R.id.has_no_image)!!
    }

    override fun onOkBtnPressed(): Boolean {
        // When the button is visible the list also holds the placeholder, so fewer than 2 items
        // means no real image to edit.
        if (!isEditMode && adapter.adapterItemCount < 2) {
            showToast(R.string.visit_shop_please_add_images)
            return true
        }
        isEditMode = !isEditMode
        switchEditMode(isEditMode)
        return true
    }

    override fun onClick(v: View) {
        if (v.id == R.id.delete_images) {
            deleteSelectedImages()
        }
        else super.onClick(v)
    }

    private fun deleteSelectedImages() {
        val selectedItems = adapter.selectedItems
        if (selectedItems.isEmpty()) {
            showToast(R.string.visit_shop_please_select_images_to_delete)
        } else {
            deleteImages(selectedItems)
        }
    }

    /**
     * A null result or one that is not successful is treated as a failure and shows a toast; the
     * adapter is left unchanged.
     */
    fun deleteImages(items: Set<Base64ImageItem>) {
        doAsync {
            val images = items.map { it.imageData }
            val result = deleteImagesInBackground(images)
            uiThread {
                if (result?.isSuccessful ?: false) {
                    deleteImagesSuccess()
                } else {
                    deleteImagesFailed()
                }
            }
        }
    }

    /**
     * The placeholder leaves the list in edit mode so it cannot be selected, and returns at the
     * end afterwards. Errors from either step are only logged. Every item's selection is reset on
     * each switch.
     */
    private fun switchEditMode(editMode: Boolean) {
        isEditMode = editMode
        deleteImages.visibility = if (editMode) View.VISIBLE else View.GONE
        mActionOk.setText(if (editMode) R.string.action_cancel else R.string.action_edit)
        try {
            if (editMode) {
                // delete placeholder
                adapter.remove(getPositionOfPlaceHolderItem())
            } else {
                // add placeholder
                adapter.add(Base64ImageItem(Base64ImageData.createPlaceholder(), this))
            }
        } catch (e: Throwable) {
            Timber.d(e)
        }
        for (item in adapter.adapterItems) {
            item.withSelectable(editMode).withSetSelected(false)
        }
        adapter.notifyAdapterDataSetChanged()
    }

    fun onFetchingData() {
        showProgressDialog()
    }

    fun onFetchDataFailed() {
        showToast(R.string.prompt_fetch_data_failed)
    }

    /**
     * Shows the OK button only for editable subclasses, matching updateUi.
     */
    fun onDataReady(images: MutableList<Base64ImageData>) {
        dismissProgressDialog()
        updateAdapterData(images)
        mActionOk.visibility = if (isEditable()) View.VISIBLE else View.INVISIBLE
    }

    override fun backKeyEnabled(): Boolean {
        return false
    }

    /**
     * Editable screens always end with a placeholder tile; the empty-state view is only updated on
     * the read-only path.
     */
    private fun updateAdapterData(images: MutableList<Base64ImageData>) {
        if (isEditable()) {
            val items = ArrayList<Base64ImageData>()
            items.addAll(images)
            items.add(Base64ImageData.createPlaceholder())
            adapter.set(items.map { Base64ImageItem(it, this) })
        } else {
            emptyView.visibility = if (images.isEmpty()) View.VISIBLE else View.INVISIBLE
            adapter.set(images.map { Base64ImageItem(it, this) })
        }
    }

    private fun deleteImagesFailed() {
        showToast(R.string.visit_shop_delete_images_failed)
    }

    /**
     * Removes the selected items first, then leaves edit mode, which adds the placeholder back.
     * Each preview-queued item's position is looked up just before its removal, so earlier
     * removals do not shift later ones.
     */
    private fun deleteImagesSuccess() {
        Timber.d("deleteImagesSuccess")
        adapter.deleteAllSelectedItems()
        if (isEditMode) {
            switchEditMode(false)
        }
        if (itemsToDelete.isNotEmpty()) {
            itemsToDelete.forEach {
                adapter.remove(getItemGlobalPosition(it))
            }
            itemsToDelete.clear()
        }
    }

    private fun getItemGlobalPosition(item: Base64ImageItem): Int {
        return adapter.getGlobalPosition(adapter.getAdapterPosition(item))
    }

    /**
     * Delivered on the main thread, so load() is moved to a background thread and the insert is
     * posted back to the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) fun onUploadSomeImagesSuccess(images: List<Base64ImageData>) {
        Timber.d("onUploadSomeImagesSuccess count: ${images.size}")
        doAsync {
            images.forEach {
                // Runs on a background thread before the items are shown.
                it.load()
            }
            uiThread {
                adapter.add(0, images.map { Base64ImageItem(it, this@ShowImagesActivity) })
            }
        }
    }

    /**
     * Falls back to position 0 when the list has no placeholder.
     */
    private fun getPositionOfPlaceHolderItem(): Int {
        val item = adapter.adapterItems.firstOrNull { it.imageData.isPlaceholder }
        return if (item != null) adapter.getGlobalPosition(adapter.getAdapterPosition(item)) else 0
    }

    abstract fun getTitleString(): String
    abstract fun isEditable(): Boolean
    abstract fun onUserWantToAddMoreImages()
    /**
     * Called on a background thread from deleteImages; returning null counts as a failed delete.
     */
    abstract fun deleteImagesInBackground(items: List<Base64ImageData>): OperateImagesResult?
}
