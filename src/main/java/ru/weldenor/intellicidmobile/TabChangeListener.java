package ru.weldenor.intellicidmobile;

import android.widget.TabHost;

class TabChangeListener implements TabHost.OnTabChangeListener {

    final MainDef mainDef;

    TabChangeListener(MainDef mainDef) {
        this.mainDef = mainDef;
    }
    @Override
    public void onTabChanged(String tag) {
        // Tags other than tag1, tag3 and tag4 are ignored.
        switch (tag) {
            case "tag1":
                com.a.a.a.a_2.c()
                        .a(new com.a.a.a.o("Вкладка истории"));
                mainDef.setTitle("История");
                // History loads at most once. The flag is set only after a load, so if
                // isNetworkAvailable is false, the load is tried again the next time the tab is
                // chosen.
                if (!mainDef.historyLoaded) {
                    if (mainDef.isNetworkAvailable()) {
                        mainDef.loadHistory();
                        mainDef.historyLoaded = true;
                    }
                }
                break;
            case "tag4":
                com.a.a.a.a_2.c()
                        .a(new com.a.a.a.o("Вкладка информации"));
                mainDef.setTitle("Информация");
                mainDef.setupInfoTab();
                break;
            case "tag3":
                mainDef.setupSearchTab();
                break;
        }
    }

}
