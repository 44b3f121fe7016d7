/*
 * Removes one point from a point-set shape: proceed casts the shape to PointShapeSet and the extra
 * argument to EditPointSetController, whose index picks the point, and removes it under the stored
 * transform.
 */
package org.dallarel.iview.graphic;

/**
 * 선과 점으로 구성된 도형에서 점을 삭제하기 위한 클래스.
 * 
 */
final class PointRemover implements ShapeProcessing {
    private Transform2D transform;

    PointRemover(Transform2D transform) {
        this.transform = transform;
    }

    @Override
    public final void proceed(ShapeObject shapeObject, Object object) {
    	EditPointSetController handlerController = (EditPointSetController)object;
    	
        ((PointShapeSet)shapeObject).removePoint(handlerController.getIndex(), transform);
    }
}
