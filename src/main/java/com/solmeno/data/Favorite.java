/*
 * Records a favorite device or scene, tagged with its type and holding an identifier of any type,
 * on top of the host-level entity data.
 */
package com.solmeno.data;

public class Favorite<T> extends HostDataEntity{
	private static final long serialVersionUID = 7851842296728513834L;
	public enum FavoriteType{Device, Scene};
	private FavoriteType type;
	private T favoriteId;
	
	public Favorite() {
		
	}
	
	public Favorite(FavoriteType type, T favoriteId){
		this.type = type;
		this.favoriteId = favoriteId;
	}

	public T getFavoriteId() {
		return favoriteId;
	}

	public void setFavoriteId(T favoriteId) {
		this.favoriteId = favoriteId;
	}

	public FavoriteType getType() {
		return type;
	}

	public void setType(FavoriteType type) {
		this.type = type;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// A null id or a null type contributes 0.
		int result = super.hashCode();
		result = prime * result
				+ ((favoriteId == null) ? 0 : favoriteId.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = true;
		if (this == obj)
			result = true;
		else{
			// Equality needs matching parent fields, the identical class, equal ids (both null
			// also counts as equal) and the same type.
			result = super.equals(obj);
			if(result){
				if (getClass() != obj.getClass()) {
					result = false;
				}else{
					Favorite<?> other = (Favorite<?>) obj;
					if (favoriteId == null) {
						if (other.favoriteId != null) {
							result = false;
						}
					} else if (!favoriteId.equals(other.favoriteId)) {
						result = false;
					}
					if (type != other.type) {
						result = false;
					}
				}
			}
		}
		return result;
	}
	
	@Override
	public Favorite<?> clone(){
		try {
			// Only the parent clone runs; favoriteId is not copied here.
			return (Favorite<?>) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException("Favorite.clone()", e);
		}
	}
	
}
