// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.constant.RefreshState (not served):
// the states this stand-in goes through.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, Refreshing, Loading
}
