package com.valrovan.sdk.feature.custom.redpackage.view;

public final class R
{
    
    private R() {
        // 防止实例化
    }
    
}
