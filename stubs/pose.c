/* Stand-in for the pose model's native library ("pose", and "MNN" which it needs): placeholder */
