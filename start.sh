#!/usr/bin/env bash
# The start command: starts the backend replacement on 127.0.0.1 (port $PORT, default 8081), gives it one ad
# with a picture, then runs the app from WelcomeActivity under Robolectric and prints the screens it reaches.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8081}
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
java -cp "target/test-classes:target/classes:$(cat target/cp.txt)" com.zenralix.backend.Backend "$PORT" &
backend=$!
trap 'kill $backend' EXIT
api=http://127.0.0.1:$PORT/Near/services
until curl -s -o /dev/null "$api/x.do" 2>/dev/null; do sleep 0.2; done
picture=$(curl -s --data-urlencode "images=$(base64 -w0 src/main/res/drawable/welcome.png)" "$api/uploadWebResource/uploadImages.do" \
  | sed -E 's/.*"bean":"([^"]*)".*/\1/')
curl -s -d "title=开业大酬宾" -d "content=全场八折" --data-urlencode "imgPaths=$picture" "$api/AdminResource/adminAddAd.do" >/dev/null
mvn -B -q surefire:test -Dtest=StartApp -DtrimStackTrace=false \
  "-Dlic.url=$api/" "-Dlic.baidu.geocoder=http://127.0.0.1:$PORT/geocoder/v2/?output=json&ak=stub&address=" \
  "-Dlic.wechat.token=http://127.0.0.1:$PORT/sns/oauth2/access_token" 2>&1 | grep -v 'Invalid ID\|WARN: Android SDK'
