#!/usr/bin/env python3
"""Writes the app's placeholder art: one solid shape per PNG, in src/main/res/drawable."""
import math, os, struct, zlib

OUT = os.path.join(os.path.dirname(__file__), "..", "src", "main", "res", "drawable")

def inside(shape, x, y, w, h):
    u, v = (x + 0.5) / w, (y + 0.5) / h
    if shape == "square":
        return True
    if shape == "circle":
        return (u - .5) ** 2 + (v - .5) ** 2 <= .25
    if shape == "ring":
        d = (u - .5) ** 2 + (v - .5) ** 2
        return .09 <= d <= .25
    if shape == "up":
        return v >= .15 and abs(u - .5) <= (v - .15) * .6
    if shape == "down":
        return v <= .85 and abs(u - .5) <= (.85 - v) * .6
    if shape == "cross":
        return abs(u - .5) <= .14 or abs(v - .5) <= .14
    if shape == "bars":
        return any(abs(v - c) <= .08 for c in (.25, .5, .75)) and .12 <= u <= .88
    if shape == "pin":
        if (u - .5) ** 2 + (v - .36) ** 2 <= .36 ** 2 * .9:
            return True
        return .5 <= v <= .98 and abs(u - .5) <= (.98 - v) * .62
    raise ValueError(shape)

def png(path, w, h, shape, rgba):
    rows = b""
    for y in range(h):
        rows += b"\0" + b"".join(bytes(rgba) if inside(shape, x, y, w, h) else b"\0\0\0\0" for x in range(w))
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0)) \
        + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b"")
    open(path, "wb").write(data)

ART = {
    # map markers: shipper kinds, shop, journey ends
    "marker_shipper": ("pin", (30, 136, 229, 255)),
    "marker_shipper_has_order": ("pin", (251, 140, 0, 255)),
    "marker_shipper_vip_level_1": ("pin", (206, 147, 216, 255)),
    "marker_shipper_vip_level_2": ("pin", (171, 71, 188, 255)),
    "marker_shipper_vip_level_3": ("pin", (142, 36, 170, 255)),
    "marker_shipper_vip_level_4": ("pin", (106, 27, 154, 255)),
    "marker_shipper_vip_level_5": ("pin", (74, 20, 140, 255)),
    "marker_shop_vip": ("pin", (229, 57, 53, 255)),
    "from_marker": ("pin", (67, 160, 71, 255)),
    "to_marker": ("pin", (216, 27, 96, 255)),
    # controls and their states
    "icon_plus": ("cross", (255, 255, 255, 255)),
    "icon_search": ("ring", (255, 255, 255, 255)),
    "icon_menu": ("bars", (255, 255, 255, 255)),
    "icon_expand": ("down", (97, 97, 97, 255)),
    "icon_colapse": ("up", (30, 136, 229, 255)),
    "icon_favourite_on": ("circle", (253, 216, 53, 255)),
    "icon_favourite_off": ("ring", (158, 158, 158, 255)),
    "like_icon_active": ("up", (67, 160, 71, 255)),
    "like_icon_normal": ("up", (189, 189, 189, 255)),
    "dislike_icon_active": ("down", (229, 57, 53, 255)),
    "dislike_icon_normal": ("down", (189, 189, 189, 255)),
    "icon_phone": ("circle", (67, 160, 71, 255)),
    "icon_sms": ("square", (30, 136, 229, 255)),
    "icon_remove": ("cross", (229, 57, 53, 255)),
    "icon_check": ("circle", (30, 136, 229, 255)),
    "drawable_selected": ("square", (187, 222, 251, 255)),
    "drawable_transparent": ("square", (0, 0, 0, 0)),
    "ic_launcher": ("circle", (30, 136, 229, 255)),
    "ic_menu_home": ("square", (30, 136, 229, 255)),
    "ic_menu_notify": ("circle", (251, 140, 0, 255)),
    "ic_menu_orders": ("bars", (67, 160, 71, 255)),
    "ic_menu_chart": ("up", (0, 137, 123, 255)),
    "ic_menu_favourite": ("circle", (253, 216, 53, 255)),
    "ic_menu_account": ("ring", (94, 53, 177, 255)),
    "ic_menu_setting": ("cross", (97, 97, 97, 255)),
    "ic_menu_logout": ("down", (229, 57, 53, 255)),
}

if __name__ == "__main__":
    os.makedirs(OUT, exist_ok=True)
    for name, (shape, rgba) in ART.items():
        w, h = (36, 48) if shape == "pin" else (32, 32)
        png(os.path.join(OUT, name + ".png"), w, h, shape, rgba)
