package com.qd.smreader.zone;

import com.qd.smreader.BaseBrowserActivity;

/**
 * Shows the page of the intent's code_visit_url.
 */
public class ShowInfoBrowserActivity extends BaseBrowserActivity {
}
