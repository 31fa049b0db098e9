package com.miviro.miviRoBussiness;

// Ids of the data binding variables; 0 stands for every property at once
public class BR {
    public static final int _all = 0;

    public static final int viewModel = 1;
}
