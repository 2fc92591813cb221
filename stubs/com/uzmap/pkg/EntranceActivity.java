/*
 * Stand-in for the app engine (a host program that no registry serves): the app's launcher, which
 * opens the engine's activity.
 */
package com.uzmap.pkg;

import com.uzmap.pkg.uzcore.UZAppActivity;

public class EntranceActivity extends UZAppActivity {
}
