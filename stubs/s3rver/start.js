// Stand-in for the MinIO/S3 object store: s3rver on 127.0.0.1 (an ephemeral port unless PORT is set), with the
// aws-chunked upload bodies (STREAMING-AWS4-HMAC-SHA256-PAYLOAD) that the AWS SDK sends decoded as S3 and MinIO do.
// Usage: node start.js <data dir> [bucket...]; prints "S3rver listening on 127.0.0.1:<port>".
'use strict';
const S3rver = require('s3rver');
const { Transform } = require('stream');

// "<hex size>;chunk-signature=...\r\n<data>\r\n" repeated, ended by a chunk of size 0
function dechunk() {
  let buf = Buffer.alloc(0);
  let left = 0;
  let skip = 0;
  let done = false;
  return new Transform({
    transform(data, encoding, callback) {
      buf = Buffer.concat([buf, data]);
      while (!done && buf.length > 0) {
        if (left > 0 || skip > 0) {
          const n = Math.min(left > 0 ? left : skip, buf.length);
          if (left > 0) {
            this.push(buf.subarray(0, n));
            left -= n;
            if (left === 0) skip = 2;
          } else {
            skip -= n;
          }
          buf = buf.subarray(n);
          continue;
        }
        const eol = buf.indexOf('\r\n');
        if (eol < 0) break;
        left = parseInt(buf.subarray(0, eol).toString().split(';')[0], 16);
        buf = buf.subarray(eol + 2);
        done = left === 0;
      }
      callback();
    },
  });
}

const [directory, ...buckets] = process.argv.slice(2);
const server = new S3rver({
  address: '127.0.0.1',
  port: Number(process.env.PORT || 0),
  directory,
  silent: true,
  configureBuckets: buckets.map(name => ({ name })),
});
server.middleware.unshift(async (ctx, next) => {
  if (ctx.get('x-amz-content-sha256') === 'STREAMING-AWS4-HMAC-SHA256-PAYLOAD') {
    ctx.req = ctx.req.pipe(dechunk());
  }
  await next();
});
server.run().then(({ address, port }) => console.log(`S3rver listening on ${address}:${port}`));
