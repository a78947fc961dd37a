package com.zaltavio.hbzy.view;

public interface ActionListener {
    void onPrimaryAction();

    void onSecondaryAction();
}
