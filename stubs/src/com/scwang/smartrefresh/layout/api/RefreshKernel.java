// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.api.RefreshKernel (not served):
// handed to a header or footer when the layout takes it on.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
