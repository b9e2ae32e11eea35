// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.api.RefreshLayout (not served):
// the layout as the refresh listeners and the header/footer see it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
