/*
 * A FileAttributes layer of the VIEW kind that takes its file and renderer from its element and
 * can create child views. createView registers each new view with a ViewContext and attaches it to
 * this layer.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

/**A {@link FileAttributes} object of kind {@link LocatorType#VIEW}.
 */
public class ViewLayer extends FileAttributes {
	
	public ViewLayer(@NonNull ConvertRequest src,
							@NonNull FileAttributes p) {
		this(src, p, 0, 0);
	}
	
	public ViewLayer(@NonNull ConvertRequest src,
							@NonNull FileAttributes p,
							long start, long end) {
		super(src, p, start, end);
	}
	
	public ViewLayer(@Nullable2 ViewLayer src) {
		super(src);
	}
	
	@Override
	public ViewLayer copy() {
		return new ViewLayer(this);
	}
	
	@Override
	public boolean isValid() {
		// Valid only when the element and request both exist, the element reports ready and the
		// request reports valid.
		Element2 file = getElement();
		ConvertRequest d = getRequest();		return (file != null && d != null)
										&& (file.isReady() && d.isValid());
	}
	
	@Override
	@Nullable2 public LocatorType getKind() {
		return LocatorType.VIEW;
	}

	@Override
	public FileAttributes createView(ViewContext ctx) {
		// The new view takes this layer as its parent and shares its request. The inherited view
		// field is overwritten on each call.
		view = new ViewLayer(getRequest(), this);
		ctx.getLayers().add(view);
		
		view.attach(this);
		
		return view;
	}
	
	@Override
	public Context3 getFile() {
		return getElement();
	}

	@Override
	public MediaStore getRenderer() {
		Element2 f = getElement();
		// Returns null instead of throwing when no element is set.
		return  f == null ? null : f.getRenderer();
	}
}
