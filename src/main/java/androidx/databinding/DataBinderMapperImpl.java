package androidx.databinding;

/**
 * The app's entry to data binding, which DataBindingUtil loads: the app module's mapper, which
 * brings the community, payment-SDK and library mappers along.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    public DataBinderMapperImpl() {
        addMapper(new com.galridex.learn.reader.DataBinderMapperImpl());
    }
}
