#!/usr/bin/env python3
"""Stand-in for the app's piece recogniser model, which cannot be had here: writes
src/main/assets/vision/piece_recogniser.onnx, a small ONNX graph with the input "input"
(N x 3 x 224 x 224, RGB in 0..1, one window per square as PieceWindows cuts it) and the output
"logits" (N x 13: empty, then the piece codes 1 to 12 of PieceCodes). It tells an empty square
from a piece, and a white piece from a black one, by plain image statistics: the mean of a patch
at the square's centre against a patch near the square's edge. A piece is reported as a pawn of
its colour; the check dialog corrects the rest. Rebuild with Debian's python3-onnx:

    python3 stubs/vision/make_piece_recogniser.py
"""
import os

import numpy as np
import onnx
from onnx import TensorProto, helper, numpy_helper

# In a window the square's centre lies about 45 pixels below the window's centre.
CENTRE = ([147, 102], [167, 122])
EDGE = ([118, 74], [128, 84])
GAIN = 20.0


def const(name, values, dtype=np.float32):
    return numpy_helper.from_array(np.array(values, dtype=dtype), name)


def patch_mean(prefix, box, nodes):
    nodes.append(helper.make_node("Slice", ["input", prefix + "_starts", prefix + "_ends", "axes"], [prefix + "_patch"]))
    nodes.append(helper.make_node("ReduceMean", [prefix + "_patch"], [prefix + "_mean4"], axes=[1, 2, 3], keepdims=1))
    nodes.append(helper.make_node("Flatten", [prefix + "_mean4"], [prefix + "_mean"], axis=1))
    return [const(prefix + "_starts", box[0], np.int64), const(prefix + "_ends", box[1], np.int64)]


def main():
    nodes = []
    initializers = [const("axes", [2, 3], np.int64), const("gain", GAIN), const("minus_gain", -GAIN),
                    const("two", 2.0), const("zero", 0.0), const("floor", -GAIN)]
    initializers += patch_mean("centre", CENTRE, nodes)
    initializers += patch_mean("edge", EDGE, nodes)
    nodes += [
        helper.make_node("Sub", ["centre_mean", "edge_mean"], ["contrast"]),
        helper.make_node("Abs", ["contrast"], ["strength"]),
        # Empty: high while the centre looks like the square; white brighter, black darker.
        helper.make_node("Mul", ["strength", "minus_gain"], ["empty_scaled"]),
        helper.make_node("Add", ["empty_scaled", "two"], ["empty"]),
        helper.make_node("Mul", ["contrast", "gain"], ["white"]),
        helper.make_node("Mul", ["contrast", "minus_gain"], ["black"]),
        helper.make_node("Mul", ["contrast", "zero"], ["nothing"]),
        helper.make_node("Add", ["nothing", "floor"], ["other"]),
        helper.make_node("Concat", ["empty", "white"] + ["other"] * 5 + ["black"] + ["other"] * 5, ["logits"], axis=1),
    ]
    graph = helper.make_graph(
        nodes, "piece_recogniser_stand_in",
        [helper.make_tensor_value_info("input", TensorProto.FLOAT, ["N", 3, 224, 224])],
        [helper.make_tensor_value_info("logits", TensorProto.FLOAT, ["N", 13])],
        initializers)
    model = helper.make_model(graph, opset_imports=[helper.make_opsetid("", 13)], producer_name="stand-in")
    model.ir_version = 7
    onnx.checker.check_model(model)
    root = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
    onnx.save(model, os.path.join(root, "src", "main", "assets", "vision", "piece_recogniser.onnx"))


if __name__ == "__main__":
    main()
