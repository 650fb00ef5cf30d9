#!/usr/bin/env bash
# Packs src/main/res with Debian's aapt into target/resources.ap_ (read by Robolectric), giving every
# resource the id that the checked-in R.java gives it: a public.xml and the ids are written from R.java.
set -euo pipefail
cd "$(dirname "$0")/.."
res=target/res
rm -rf "$res" target/aapt-r
mkdir -p "$res/values" target/aapt-r
[ -d src/main/res ] && cp -r src/main/res/. "$res/"
{
	# the resources that res/ holds, as "type name"
	for d in src/main/res/*/; do
		t=$(basename "$d"); t=${t%%-*}
		[ "$t" = values ] && continue
		for f in "$d"*; do
			if [ -f "$f" ]; then b=$(basename "$f"); echo "$t ${b%%.*}"; fi
		done
	done
	cat src/main/res/values*/*.xml 2>/dev/null \
		| grep -oE '<(string|color|dimen|style|attr|drawable|bool|integer|string-array|integer-array|array|item)( [a-z:]+="[^"]*")*' \
		| sed -E 's/^<(string-array|integer-array)/<array/' \
		| awk '{ t = substr($1, 2); n = ""
			for (i = 2; i <= NF; i++) { split($i, kv, "=\""); v = kv[2]; sub(/"$/, "", v)
				if (kv[1] == "name") n = v; if (kv[1] == "type") t = v }
			if (t != "item" && n != "") print t, n }' || true
} | sort -u > target/res-defined.txt
awk 'NR == FNR { key = $1 " " $2; gsub(/\./, "_", key); defined[key] = $2; next }
	/public static final class/ { type = $5; next }
	type != "styleable" && /public static final int / {
		name = $5; id = $7; sub(/;.*/, "", id)
		if (type == "id") { ids = ids sprintf("\t<item type=\"id\" name=\"%s\"/>\n", name); real = name }
		else if ((type " " name) in defined) real = defined[type " " name]
		else next
		pub = pub sprintf("\t<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, real, id)
	}
	END { printf "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s%s</resources>\n", ids, pub }' \
	target/res-defined.txt src/main/java/com/rallelia/app/artisan/R.java > "$res/values/zz_public.xml"
aapt package -f -m -M src/main/AndroidManifest.xml -S "$res" -I "$1" -J target/aapt-r -F target/resources.ap_
