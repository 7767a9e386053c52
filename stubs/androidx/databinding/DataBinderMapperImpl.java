// Stand-in for androidx.databinding.DataBinderMapperImpl, the class the data-binding compiler
// generates into the app for DataBindingUtil to load: it registers the app's own mapper
// (com.welririo.client.v2.DataBinderMapperImpl), which brings in the mappers it depends on.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.welririo.client.v2.DataBinderMapperImpl());
    }
}
