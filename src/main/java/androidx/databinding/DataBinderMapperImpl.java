package androidx.databinding;

// Created by DataBindingUtil when it loads; hands each layout on to the app's own mapper
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Only the app mapper is added; MergedDataBinderMapper also takes in what its
     * collectDependencies lists.
     */
    DataBinderMapperImpl() {
        addMapper(new com.miviro.miviRoBussiness.DataBinderMapperImpl());
    }
}
