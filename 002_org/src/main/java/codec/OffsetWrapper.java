/*
 * Wraps another Extent: length calls pass through unchanged, the size comes from the owning Frame,
 * and each translate is shifted by the owner's offset.
 */
package codec;

import java.awt.Dimension;

class OffsetWrapper
implements Extent
{
	private final Extent delegate;
	final Frame owner;
	public OffsetWrapper( final Frame owner, Extent delegate )
	{
		this.owner = owner;
		this.delegate = delegate;
	}

	@Override
	public long getLength()
	{
		return delegate.getLength();
	}

	@Override
	public void setLength( long length )
	{
		delegate.setLength( length );
	}

	@Override
	public Dimension getSize()
	{
		return owner.size;
	}

	@Override
	public void translate( int dx, int dy )
	{
		// With an owner offset of (5,2), translate(1,1) moves the delegate by (6,3).
		delegate.translate( dx + owner.offset.x, dy + owner.offset.y );
	}

}
