// Stand-in for K-9 Mail's com.fsck.k9.activity.K9Activity (here under com.melletix.k9): the base activity of K-9's screens; its subclass calls only Activity's members.
package com.melletix.k9.activity;

import android.app.Activity;

public class K9Activity extends Activity {
}
