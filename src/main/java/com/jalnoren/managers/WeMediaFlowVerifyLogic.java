package com.jalnoren.managers;

import com.jalnoren.app.AppSettings;

public final class WeMediaFlowVerifyLogic {
    private WeMediaFlowVerifyLogic() {
    }

    /**
     * Whether playing over mobile data asks the parent check first (a setting).
     */
    public static boolean isShowFlowVerify() {
        return AppSettings.isFlowVerify();
    }
}
