#!/bin/bash
# Builds the app's database assets from src/main/sql/qualevex.sql (needs python3's sqlite3 module).
set -euo pipefail
B=$(cd "$(dirname "$0")/.." && pwd)
python3 - "$B" <<'PY'
import os, shutil, sqlite3, sys
b = sys.argv[1]
out = os.path.join(b, 'src/main/assets/qualevex.db')
if os.path.exists(out): os.remove(out)
db = sqlite3.connect(out)
db.executescript(open(os.path.join(b, 'src/main/sql/qualevex.sql'), encoding='utf-8').read())
db.commit(); db.close()
for d in ('databases', 'data'):  # data/: the older splash screen's copy (R.string.DATABASE_NAME)
    os.makedirs(os.path.join(b, 'src/main/assets', d), exist_ok=True)
    shutil.copyfile(out, os.path.join(b, 'src/main/assets', d, 'qualevex.db'))
PY
