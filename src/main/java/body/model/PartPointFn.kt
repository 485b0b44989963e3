package body.model

class PartPointFn(private val model: BodyModel) : (Int) -> FloatArray {

    // Each point takes three floats in the result; the first two are x and y.
    override fun invoke(index: Int): FloatArray {
        val result = model.result
        val point = FloatArray(2)
        point[0] = result[index * 3]
        point[1] = result[index * 3 + 1]
        return point
    }
}
