// Stand-in for the UI framework's navigator of work done outside a screen
package com.galtefen.vdp.ui.framework.foundation;

public abstract class FakeNavigator extends Navigator {
}
