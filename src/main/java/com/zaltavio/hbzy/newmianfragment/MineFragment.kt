/*
 * Builds the "mine" screen from a MineAnkoComponent and keeps it in step with two sources:
 * EventBus events for the avatar and the current user's details, and a live Realm query of offline
 * image tasks. onCreate registers on EventBus, opens a Realm and attaches this fragment as the
 * query's change listener. onDestroy undoes all three. Each change to the query writes the task
 * count into AppQuery's counts and asks the component to redraw. The EventBus handlers and
 * onChange use mineAnkoComponent, which is only assigned in onCreateView.
 */
package com.zaltavio.hbzy.newmianfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zaltavio.anko.AnkoHelper
import com.zaltavio.realm.RealmProvider
import com.zaltavio.hbzy.AppEvents as Events
import com.zaltavio.hbzy.app.AvatarUploader
import com.zaltavio.hbzy.database.app.AppDao.AppQuery
import com.zaltavio.hbzy.group.RealmFragment
import com.zaltavio.hbzy.visit.offline.OfflineUploadManager
import com.zaltavio.hbzy.visit.offline.db.ImageTaskObject
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class MineFragment : RealmFragment(), RealmChangeListener<RealmResults<ImageTaskObject>> {
    private lateinit var mineAnkoComponent:MineAnkoComponent
    private lateinit var imagesRealm: Realm
    private lateinit var images: RealmResults<ImageTaskObject>

    companion object {
        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A new component is built on every view creation, from the AppQuery.query result for this
        // fragment's userId.
        mineAnkoComponent = MineAnkoComponent(AppQuery.query(userId, ""))
        return AnkoHelper.createView(mineAnkoComponent, this@MineFragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        imagesRealm = RealmProvider.getDefaultRealm()
        images = OfflineUploadManager.queryImages(imagesRealm)
        // The fragment itself is the listener, so onChange runs whenever the set of queued image
        // tasks changes.
        images.addChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, not only the first.
        AppQuery.refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // The listener is removed before the Realm that owns the results is closed.
        images.removeChangeListener(this)
        imagesRealm.close()
    }

    @Subscribe(threadMode = ThreadMode.MAIN) fun onAvatarUpdated(event: AvatarUploader.AvatarEvent) {
        mineAnkoComponent.updateAvatar(event.bitmap)
    }

    @Subscribe(threadMode = ThreadMode.MAIN) fun onCurrentUserInformationChanged(event: Events.CurrentUserInformationHasChanged) {
        mineAnkoComponent.updateUserInfo()
    }

    override fun onChange(items: RealmResults<ImageTaskObject>) {
        AppQuery.updateCounts(mapOf(
                "" to images.size
        ))
        // If a change arrives before onCreateView has assigned mineAnkoComponent, reading the
        // lateinit property throws, and the catch logs the error instead of crashing.
        try {
            mineAnkoComponent.notifyDataSetChanged()
        }catch (e:Throwable) {
            Timber.e(e)
        }
        Timber.d("task count changed: " + images.size)
    }
}
