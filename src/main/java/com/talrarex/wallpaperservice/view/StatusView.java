package com.talrarex.wallpaperservice.view;

/**
 * Display callbacks whose call order and threading are left to implementers and callers.
 */
public interface StatusView {

    void autoPlayChanged();

    void showFirstPaper();

    void showLoading();

    void dismissLoading();

    void refresh();

    void updateData(String data);
}
