package com.evvero.technology.world.football.highlight;

import java.util.Arrays;

public abstract class SparseArrayPool<E> {
	private int[] positions;
	private E[] elements;
	
	private int size;
	
	// Sizes up to this value are stored directly, without position tracking
	private int smallCapacityLimit;
	// The element array is grown in multiples of this value
	private int growthStep;
	
	protected SparseArrayPool(int smallCapacityLimit, int growthStep) {
		this.smallCapacityLimit = smallCapacityLimit;
		this.growthStep = growthStep;
	}

	protected abstract void recycleElement(E element);
	protected abstract E createElement();
	protected abstract E[] newArray(int length);
	
	public final void ensureCapacity(int currentElementCount, int nextSize) {
		if (elements != null && currentElementCount > elements.length) {
			// Round the new size up to the next multiple of growthStep
			final int newElementCount = (1 + currentElementCount/growthStep) * growthStep;
			
			if (positions != null) {
				if (elements != null && elements.length >= positions.length) {
					final E[] newElements = newArray(newElementCount);
					final int[] newPositions = new int[newElementCount];
					Arrays.fill(newPositions, -1);
					for (int i = 0; i < positions.length; i++) {
						final int pos = positions[i];
						if (pos != -1) {
							// Positions are rehashed modulo the new length. Two positions with the
							// same remainder share a slot: the later one wins and the earlier is recycled.
							final int ind = pos % newElementCount;
							if (newElements[ind] != null) {
								recycleElement(newElements[ind]);
							}
							newElements[ind] = elements[i];
							newPositions[ind] = pos;
						} else {
							if (elements[i] != null) {
								// Recycle elements without an assigned position
								recycleElement(elements[i]);
							}
						}
					}
					elements = newElements;
					positions = newPositions;
					
				} else {
					throw new IllegalStateException("positions.length > elements.length");
				}
				
			} else if (elements != null) {
				final E[] newElements = newArray(newElementCount);
				System.arraycopy(elements, 0, newElements, 0, elements.length);
				elements = newElements;
			}
		}

		if (elements == null) {
			// Small sizes get a direct array, larger ones a position-tracked array
			if (nextSize <= smallCapacityLimit) {
				elements = newArray(nextSize);
				positions = null;
				
			} else {
				final int listSize = Math.max(currentElementCount, growthStep);
				elements = newArray(listSize);
				positions = new int[listSize];
				Arrays.fill(positions, -1);
			}
		}

		size = nextSize;
	}
	
	public final E get(int position) {
		// The size grows to cover the position, so a fresh pool never indexes an empty array.
		ensureCapacity(elements != null ? elements.length : growthStep, Math.max(size, position + 1));
		E element = null;
		if (elements != null) {
			if (elements.length >= size) {
				if (elements[position] == null) {
					elements[position] = createElement();
				}
				element = elements[position];
			} else {
				// Too small for direct indexing, so positions wrap modulo the array length and
				// share slots.
				final int ind = position % elements.length;
				if (elements[ind] == null) {
					elements[ind] = createElement();
				} else if (positions == null || positions[ind] != position) {
					recycleElement(elements[ind]);
				}

				if (positions != null) {
					positions[ind] = position;
				}
				element = elements[ind];
			}
		}
		
		return element;
	}
}
